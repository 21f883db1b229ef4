/*
 * Makes a QMUI frame layout follow the active skin by keeping resource ids rather than resolved
 * colors. It tracks a background resource, a background color and a border color, and resolves
 * each through the skin-support library. The constructor reads the ids and applies them once, and
 * applySkin resolves all of them again when the skin changes.
 */
package com.lorvitix.cn.skin

import android.content.Context
import android.util.AttributeSet

import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.lorvitix.cn.R

import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatHelper
import skin.support.widget.SkinCompatSupportable

/**
 * 支持换肤的FrameLayout
 */
class SkinQMUIFrameLayout : QMUIFrameLayout, SkinCompatSupportable {
    /**
     * Created on first use; it records the background resource id so that applySkin can reload it.
     */
    private val mBackgroundTintHelper by lazy { SkinCompatBackgroundHelper(this) }
    private var mQmuiBackgroundColor: Int = 0
    private var mBorderColorResId: Int = 0

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr)

        // Attribute indexes 0 and 1 hold the ids later applied as background color and border
        // color; 0 means the attribute is unset.
        val a = context!!.obtainStyledAttributes(attrs, R.styleable.QMUIRoundFrameLayout, defStyleAttr, 0)
        mQmuiBackgroundColor = a.getResourceId(0, 0)
        mBorderColorResId = a.getResourceId(1, 0)
        a.recycle()

        applyQmuiBackgroundColorResource()
        applyBorderColorResource()
    }

    private fun applyBorderColorResource() {
        // If checkResourceId leaves 0, the current border color is kept unchanged.
        mBorderColorResId = SkinCompatHelper.checkResourceId(mBorderColorResId)
        if (mBorderColorResId != 0) {
            val color = SkinCompatResources.getColor(context, mBorderColorResId)
            setBorderColor(color)
        }
    }

    private fun applyQmuiBackgroundColorResource() {
        mQmuiBackgroundColor = SkinCompatHelper.checkResourceId(mQmuiBackgroundColor)
        if (mQmuiBackgroundColor != 0) {
            val color = SkinCompatResources.getColor(context, mQmuiBackgroundColor)
            setBackgroundColor(color)
        }
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        mBackgroundTintHelper.onSetBackgroundResource(resId)
    }

    override fun applySkin() {
        // The helper runs first, so the color set afterwards by applyQmuiBackgroundColorResource
        // is applied last.
        mBackgroundTintHelper.applySkin()
        applyBorderColorResource()
        applyQmuiBackgroundColorResource()
    }
}
