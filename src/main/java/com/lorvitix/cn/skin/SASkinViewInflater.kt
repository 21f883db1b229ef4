/*
 * Layout inflater for the skin library that replaces two QMUI view class names with skinnable
 * subclasses.
 */
package com.lorvitix.cn.skin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import skin.support.app.SkinLayoutInflater

/**
 * 自定义控件换肤：布局中的 QMUIFrameLayout、QMUIRoundButton 换成支持换肤的子类
 */
class SASkinViewInflater : SkinLayoutInflater {

    /**
     * Matches the fully qualified tag name exactly and returns null for every other name, so those
     * views are not created here.
     */
    override fun createView(context: Context, name: String, attrs: AttributeSet): View? = when (name) {
        "com.qmuiteam.qmui.layout.QMUIFrameLayout" -> SkinQMUIFrameLayout(context, attrs)
        "com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton" -> SkinQMUIRoundButton(context, attrs)
        else -> null
    }
}
