// Stand-in for QMUI's arch module (com.qmuiteam:arch 2.x, not served by any registry):
// QMUISwipeBackActivityManager. Swipe-back is not implemented, so there is no activity stack to
// keep and init() does nothing.
package com.qmuiteam.qmui.arch

import android.app.Application

object QMUISwipeBackActivityManager {

    @JvmStatic
    fun init(application: Application) {
    }
}
