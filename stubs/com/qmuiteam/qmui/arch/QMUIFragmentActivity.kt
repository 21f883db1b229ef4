// Stand-in for QMUI's arch module (com.qmuiteam:arch 2.x, not served by any registry):
// QMUIFragmentActivity. A QMUIActivity (so no swipe-back) that manages no fragments itself; a
// subclass names the id of the view that holds its content.
package com.qmuiteam.qmui.arch

abstract class QMUIFragmentActivity : QMUIActivity() {

    /** 承载内容的 View id */
    abstract fun getContextViewId(): Int
}
