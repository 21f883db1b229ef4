package com.lorvitix.cn.custom_view

import android.app.Application
import android.graphics.Color
import com.lorvitix.cn.custom_view.qrcode.core.QRCodeView
import com.lorvitix.cn.custom_view.qrcode.zxing.QRCodeEncoder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** QRCodeView decodes an NV21 frame of a code made by QRCodeEncoder, only while spotting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QRCodeViewTest {

    @Test
    fun decodesAFrameWhileSpotting() {
        val events = mutableListOf<String>()
        val view = QRCodeView(RuntimeEnvironment.getApplication())
        view.setDelegate(object : QRCodeView.Delegate {
            override fun onScanQRCodeSuccess(result: String?) { events += "code:$result" }
            override fun onCameraAmbientBrightnessChanged(isDark: Boolean) { events += "dark:$isDark" }
            override fun onScanQRCodeOpenCameraError() { events += "no camera" }
        })
        view.startCamera()

        val size = 240
        val bitmap = QRCodeEncoder.syncEncodeQRCode("store-42", size)
        val pixels = IntArray(size * size).also { bitmap.getPixels(it, 0, size, 0, 0, size, size) }
        // NV21: the luminance plane, then half as many bytes of chroma
        val frame = ByteArray(size * size * 3 / 2) { i -> (if (i < pixels.size && pixels[i] == Color.BLACK) 0 else 255).toByte() }

        view.onPreviewFrame(frame, size, size)
        view.startSpot()
        view.onPreviewFrame(frame, size, size)
        view.onPreviewFrame(frame, size, size)
        assertEquals(listOf("no camera", "dark:false", "code:store-42"), events)
    }
}
