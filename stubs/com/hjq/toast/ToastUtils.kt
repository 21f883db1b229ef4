// Stand-in for hjq's ToastUtils: shows the text in an android.widget.Toast on the main thread.
package com.hjq.toast

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

object ToastUtils {
    private lateinit var application: Application
    private var layoutId = 0
    private var gravity: Triple<Int, Int, Int>? = null

    fun init(application: Application) {
        this.application = application
    }

    /** The layout is a TextView, or holds one with the id android.R.id.message. */
    fun setView(layoutId: Int) {
        this.layoutId = layoutId
    }

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        this.gravity = Triple(gravity, xOffset, yOffset)
    }

    /**
     * An id that names no resource throws here, where hjq's ToastUtils shows the number as text.
     */
    fun show(id: Int) = show(application.getText(id))

    fun show(any: Any) = show(any.toString())

    fun show(text: CharSequence) {
        val task = Runnable {
            // This stub builds a new Toast on each call, where hjq's keeps one.
            val toast = if (layoutId == 0) Toast.makeText(application, text, Toast.LENGTH_SHORT) else Toast(application).apply {
                view = LayoutInflater.from(application).inflate(layoutId, null).apply {
                    (this as? TextView ?: findViewById<TextView>(android.R.id.message)!!).text = text
                }
                duration = Toast.LENGTH_SHORT
            }
            gravity?.let { (g, x, y) -> toast.setGravity(g, x, y) }
            toast.show()
        }
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else Handler(Looper.getMainLooper()).post(task)
    }
}
