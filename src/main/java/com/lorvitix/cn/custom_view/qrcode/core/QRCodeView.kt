/*
 * Shows the back camera's preview in a SurfaceView inside this FrameLayout and passes preview
 * frames to zxing's QRCodeReader. It reports decoded text, ambient brightness changes and
 * camera-open failures to the Delegate. startCamera and surfaceCreated can run in either order:
 * each checks the other's state (camera not null, surfaceReady), and whichever runs second starts
 * the preview. Frames arrive one at a time through one-shot preview callbacks, and each frame
 * re-arms the callback while spotting is true. A successful decode clears spotting, which stops
 * decoding, and stopCamera releases the camera so that only a new startCamera can reopen it.
 */
package com.lorvitix.cn.custom_view.qrcode.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * 扫码视图：相机预览，预览帧（NV21）交给 zxing 识别二维码，结果通过 Delegate 回调
 */
@Suppress("DEPRECATION")
class QRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), Camera.PreviewCallback, SurfaceHolder.Callback {

    interface Delegate {
        /** 识别成功 */
        fun onScanQRCodeSuccess(result: String?)

        /** 环境明暗变化，isDark 为 true 表示偏暗 */
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)

        /** 打开相机失败 */
        fun onScanQRCodeOpenCameraError()
    }

    private var delegate: Delegate? = null
    private var camera: Camera? = null
    private val surfaceView = SurfaceView(context)
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startCamera starts the preview only
     * when this is true, and otherwise leaves it to surfaceCreated.
     */
    private var surfaceReady = false
    /**
     * While true, every frame is decoded and the one-shot callback is re-armed; a successful
     * decode or stopCamera clears it.
     */
    private var spotting = false
    private var showRect = false
    /**
     * Null until the first frame, so the first brightness result is always reported; after that
     * only changes are reported.
     */
    private var isDark: Boolean? = null
    private val reader = QRCodeReader()
    private val hints = mapOf(DecodeHintType.TRY_HARDER to true, DecodeHintType.CHARACTER_SET to "utf-8")
    private val rectPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(this)
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /**
     * 打开后置相机并开始预览；没有相机或打开失败时回调 onScanQRCodeOpenCameraError
     */
    fun startCamera() {
        // A second call while a camera is open does nothing, so the camera is never opened twice.
        if (camera != null) return
        // Camera.open() throws RuntimeException when the camera is busy or unavailable; that case
        // and the no-camera case both leave camera null and end in the error callback.
        camera = try {
            if (Camera.getNumberOfCameras() > 0) Camera.open() else null
        } catch (e: RuntimeException) {
            null
        }
        if (camera == null) {
            delegate?.onScanQRCodeOpenCameraError()
            return
        }
        // Rotates only the on-screen preview to portrait; the bytes handed to onPreviewFrame stay
        // unrotated.
        camera?.setDisplayOrientation(90)
        if (surfaceReady) startPreview()
    }

    /**
     * Does nothing without a camera; if startSpot ran before the camera opened, the callback is
     * armed here.
     */
    private fun startPreview() {
        camera?.apply {
            setPreviewDisplay(surfaceView.holder)
            startPreview()
            if (spotting) setOneShotPreviewCallback(this@QRCodeView)
        }
    }

    /** 开始识别 */
    fun startSpot() {
        spotting = true
        // With no camera yet, startPreview arms the callback later because spotting is already
        // true.
        camera?.setOneShotPreviewCallback(this)
    }

    /** 显示扫描框并开始识别 */
    fun startSpotAndShowRect() {
        showRect = true
        invalidate()
        startSpot()
    }

    /** 停止识别并关闭相机 */
    fun stopCamera() {
        spotting = false
        camera?.apply {
            setOneShotPreviewCallback(null)
            stopPreview()
            release()
        }
        // Cleared so that a later startCamera opens a fresh camera instead of returning early.
        camera = null
    }

    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    fun openFlashlight() = setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)

    fun closeFlashlight() = setFlashMode(Camera.Parameters.FLASH_MODE_OFF)

    /**
     * Reads the parameters, changes the flash mode only if the camera supports it, then writes
     * them back; with no camera or an unsupported mode nothing changes.
     */
    private fun setFlashMode(mode: String) {
        camera?.apply {
            parameters = parameters.apply { if (supportedFlashModes?.contains(mode) == true) flashMode = mode }
        }
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        onPreviewFrame(data, size.width, size.height)
        // 未识别出结果时继续取下一帧
        if (spotting) camera.setOneShotPreviewCallback(this)
    }

    /**
     * 处理一帧 NV21 数据：前 width*height 字节为亮度
     */
    fun onPreviewFrame(data: ByteArray, width: Int, height: Int) {
        if (!spotting) return
        // 抽样计算平均亮度，低于 60 视为偏暗，只在变化时回调
        val step = maxOf(1, width * height / 1000)
        var sum = 0L
        var count = 0
        for (i in 0 until width * height step step) {
            // Masking turns the signed byte into 0..255.
            sum += data[i].toInt() and 0xFF
            count++
        }
        // A zero-size frame has no samples and counts as not dark.
        val dark = count > 0 && sum / count < 60
        if (dark != isDark) {
            isDark = dark
            delegate?.onCameraAmbientBrightnessChanged(dark)
        }
        // Decodes the whole frame; the drawn scan rectangle does not crop it.
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        val result = try {
            reader.decode(BinaryBitmap(HybridBinarizer(source)), hints).text
        } catch (e: ReaderException) {
            // No QR code in this frame: spotting stays true, so the Camera overload re-arms for
            // the next frame.
            return
        } finally {
            // Runs on both success and failure, so the reader starts clean for every frame.
            reader.reset()
        }
        // Cleared before the delegate call, so no further frame is requested until startSpot.
        spotting = false
        delegate?.onScanQRCodeSuccess(result)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // For example, width 900 and height 1600 give side 600, left 150 and top 500.
        if (!showRect) return
        // 居中的方形扫描框，边长为宽度的 2/3
        val side = width * 2f / 3
        val left = (width - side) / 2
        val top = (height - side) / 2
        canvas.drawRect(left, top, left + side, top + side, rectPaint)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        // Stops the preview but keeps the camera open; the next surfaceCreated restarts the
        // preview on the same camera.
        camera?.stopPreview()
    }
}
