/*
 * Makes a QMUI round button follow the active skin by keeping resource ids and resolving them
 * against the current skin. It tracks ids for the background, the text and compound drawables, the
 * fill color state list and the stroke color state list. The constructor loads these ids, with the
 * theme's QMUIButtonStyle as the default style, and applies the two color lists once. Overridden
 * setters for text appearance, compound drawables and background resource hand each new id to the
 * matching helper. A later applySkin then restores the new id rather than the old one.
 */
package com.lorvitix.cn.skin

import android.content.Context
import android.util.AttributeSet

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.cn.R

import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatHelper
import skin.support.widget.SkinCompatSupportable
import skin.support.widget.SkinCompatTextHelper

class SkinQMUIRoundButton : QMUIRoundButton, SkinCompatSupportable {
    private val mBackgroundTintHelper by lazy { SkinCompatBackgroundHelper(this) }
    private val mTextTintHelper by lazy { SkinCompatTextHelper(this) }
    private var mQmuiBackgroundColor: Int = 0
    private var mBorderColorResId: Int = 0

    constructor(context: Context?) : this(context, null)

    /**
     * Passes QMUIButtonStyle as the default style, so a button inflated from XML without a style
     * still gets the theme's button defaults.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, R.attr.QMUIButtonStyle)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr)
        mTextTintHelper.loadFromAttributes(attrs, defStyleAttr)

        // Indexes 0 and 1 become the fill and stroke color-list ids; a value of 0 means the
        // attribute is not set.
        val a = context!!.obtainStyledAttributes(attrs, R.styleable.QMUIRoundButton, defStyleAttr, 0)
        mQmuiBackgroundColor = a.getResourceId(0, 0)
        mBorderColorResId = a.getResourceId(1, 0)
        a.recycle()

        applyQmuiBackgroundColorResource()
        applyBorderColorResource()
    }

    private fun applyBorderColorResource() {
        mBorderColorResId = SkinCompatHelper.checkResourceId(mBorderColorResId)
        if (mBorderColorResId != 0) {
            // A ColorStateList is resolved instead of a single color, so each view state keeps its
            // own skinned color.
            val color = SkinCompatResources.getColorStateList(context, mBorderColorResId)
            setStrokeColors(color)
        }
    }

    private fun applyQmuiBackgroundColorResource() {
        mQmuiBackgroundColor = SkinCompatHelper.checkResourceId(mQmuiBackgroundColor)
        if (mQmuiBackgroundColor != 0) {
            val color = SkinCompatResources.getColorStateList(context, mQmuiBackgroundColor)
            setBgData(color)
        }
    }


    override fun setTextAppearance(resId: Int) {
        // Routes through the two-argument overload, so the text helper is notified of the new
        // appearance along a single path.
        setTextAppearance(context, resId)
    }

    override fun setTextAppearance(context: Context?, resId: Int) {
        super.setTextAppearance(context, resId)
        mTextTintHelper.onSetTextAppearance(context, resId)
    }

    override fun setCompoundDrawablesRelativeWithIntrinsicBounds(start: Int, top: Int, end: Int, bottom: Int) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
        // Recording the drawable ids lets applySkin reload them from the current skin.
        mTextTintHelper.onSetCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        mTextTintHelper.onSetCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        mBackgroundTintHelper.onSetBackgroundResource(resId)
    }

    /**
     * The background and text helpers reload their ids first, and then the stroke and fill color
     * lists are resolved again.
     */
    override fun applySkin() {
        mBackgroundTintHelper.applySkin()
        mTextTintHelper.applySkin()
        applyBorderColorResource()
        applyQmuiBackgroundColorResource()
    }
}
