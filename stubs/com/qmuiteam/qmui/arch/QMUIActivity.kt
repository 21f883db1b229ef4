// Stand-in for QMUI's arch module (com.qmuiteam:arch 2.x, not served by any registry): QMUIActivity.
// A plain AppCompatActivity. Swipe-back is not implemented: canDragBack() is only the answer a
// screen gives, nothing drags. QMUI's skin layout-inflater factory is never installed here.
package com.qmuiteam.qmui.arch

import androidx.appcompat.app.AppCompatActivity

open class QMUIActivity : AppCompatActivity() {

    /** 是否使用 QMUI 换肤的 LayoutInflater.Factory；替身从不安装它 */
    open fun useQMUISkinLayoutInflaterFactory(): Boolean = true

    /** 是否可以滑动返回；替身不实现滑动返回 */
    open fun canDragBack(): Boolean = true
}
