package com.lorvitix.cn.custom_view

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.custom_view.imageview.CropImageView
import com.lorvitix.cn.custom_view.stick_view.Sticker
import com.lorvitix.cn.custom_view.stick_view.StickerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Sticker: one finger drags it, two fingers scale and rotate it; the crop frame's gestures; the triangle mark. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StickerTest {

    private fun event(action: Int, vararg points: Pair<Float, Float>): MotionEvent = MotionEvent.obtain(
        0, 0, action, points.size,
        Array(points.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } },
        Array(points.size) { i -> MotionEvent.PointerCoords().apply { x = points[i].first; y = points[i].second } },
        0, 0, 1f, 1f, 0, 0, 0, 0
    )

    @Test
    fun dragThenPinchAndTurn() {
        StickerManager.initPointFLocation = PointF(100f, 100f)
        val sticker = Sticker(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        // centred on the start point and shrunk to 0.8: the top edge is 32 long
        assertEquals(100f, sticker.mMidPointF.x, 0.01f)
        sticker.onTouch(event(MotionEvent.ACTION_DOWN, 0f to 0f))
        sticker.onTouch(event(MotionEvent.ACTION_MOVE, 30f to -10f))
        sticker.onTouch(event(MotionEvent.ACTION_UP, 30f to -10f))
        assertEquals(130f, sticker.mMidPointF.x, 0.01f)
        assertEquals(90f, sticker.mMidPointF.y, 0.01f)

        // fingers 100 apart along x, then 200 apart along y: twice the size, turned 90° clockwise
        sticker.onTouch(event(MotionEvent.ACTION_DOWN, 0f to 0f))
        sticker.onTouch(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f to 0f, 100f to 0f))
        sticker.onTouch(event(MotionEvent.ACTION_MOVE, 0f to 0f, 0f to 200f))
        val p = sticker.mDstPoints
        assertEquals(0f, p[2] - p[0], 0.01f)
        assertEquals(64f, p[3] - p[1], 0.01f)
        assertEquals(130f, sticker.mMidPointF.x, 0.01f)
    }

    @Test
    @Config(application = BaseApp::class)
    fun cropFramePinchedAtTheEdge() {
        val crop = CropImageView(RuntimeEnvironment.getApplication()).apply { maxSize = RectF(0f, 0f, 400f, 400f) }
        // the 305 wide frame dragged against the right edge: 95 to 400
        crop.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200f to 200f))
        crop.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300f to 200f))
        crop.onTouchEvent(event(MotionEvent.ACTION_UP, 300f to 200f))
        // fingers spread from 100 to 140 apart: 40 wider, the right edge held at the bound
        crop.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200f to 200f))
        crop.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200f to 200f, 300f to 200f))
        crop.onTouchEvent(event(MotionEvent.ACTION_MOVE, 180f to 200f, 320f to 200f))
        assertEquals(RectF(55 / 400f, 47.5f / 400, 345 / 400f, 305 / 400f), crop.getCropSize())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun triangleRedrawnAtANewSize() {
        val view = TriangleRectView(RuntimeEnvironment.getApplication())
        view.layout(0, 0, 40, 40)
        view.draw(Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)))
        // shrunk to 20×20, it draws only its new triangle, apex at (10, 10)
        view.layout(0, 0, 20, 20)
        val frame = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(frame))
        assertNotEquals(0, frame.getPixel(10, 2))
        assertEquals(0, frame.getPixel(18, 10))
    }
}
