// Stand-in for EasySwipeMenuLayout: a row whose swipe to the left reveals the right menu child (app:rightMenuView).
package com.guanaj.easyswipemenulibrary

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.lorvitix.cn.R
import kotlin.math.abs

/**
 * The content child fills the row; the right menu sits past the right edge and
 * the row scrolls to show it. A swipe past half the menu's width leaves it open.
 */
class EasySwipeMenuLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val rightMenuId: Int
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var downScrollX = 0

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.EasySwipeMenuLayout)
        rightMenuId = a.getResourceId(R.styleable.EasySwipeMenuLayout_rightMenuView, View.NO_ID)
        a.recycle()
    }

    private val menuWidth get() = findViewById<View>(rightMenuId)?.width ?: 0

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val menu = findViewById<View>(rightMenuId) ?: return
        menu.layout(width, menu.top, width + menu.measuredWidth, menu.bottom)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                downScrollX = scrollX
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop && abs(ev.x - downX) > abs(ev.y - downY)) {
                parent.requestDisallowInterceptTouchEvent(true)
                return true
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> scrollTo((downScrollX + downX - ev.x).toInt().coerceIn(0, menuWidth), 0)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scrollTo(if (scrollX > menuWidth / 2) menuWidth else 0, 0)
        }
        return true
    }

    /** Closes the menu. */
    fun resetStatus() = scrollTo(0, 0)
}
