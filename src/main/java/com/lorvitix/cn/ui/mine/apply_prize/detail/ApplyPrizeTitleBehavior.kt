/*
 * Moves and scales a title TextView according to where the view it depends on sits inside a
 * CoordinatorLayout. On each change, onDependentViewChanged first captures the start and end
 * values once. It then turns the dependency's current y into a scroll ratio. From that ratio it
 * shrinks the text, slides it toward the horizontal centre and moves it up, and it posts on
 * LiveDataBus whether the back image may change.
 */
package com.lorvitix.cn.ui.mine.apply_prize.detail

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.lorvitix.cn.R
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.utils.extension.getDimen

/**
 * 申请有赏 - 标题随依赖视图滚动而缩放、移动的Behavior
 */
class ApplyPrizeTitleBehavior(context: Context, attributeSet: AttributeSet) : CoordinatorLayout.Behavior<TextView>(context, attributeSet) {

    private val TAG = "ApplyPrizeTitleBehavior"

    private var startTextSize = 0f
    private var endTextSize = 0f

    private var startTextViewX = 0
    private var endTextViewX = 0

    private var startTextViewY = 0
    private var endTextViewY = 0

    private var dependencyStartY = 0

    /**
     * Pairs the two views by tag only, so the layout must tag the title "prizeTitle" and the
     * moving view "titleSpace".
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: TextView, dependency: View): Boolean {
        return child.tag == "prizeTitle" && dependency.tag == "titleSpace"
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: TextView, dependency: View): Boolean {
        shouldInitProperties(child, dependency)

        // This is 0 at the dependency's first y and 1 when it reaches y 0; for example, a start of
        // 400 and a current y of 100 give 0.75, which also passes the 0.7 threshold below.
        val scrollRatio = 1 - dependency.y / dependencyStartY
        LiveDataBus.postBus("isCanChangeGoBackImg", scrollRatio > 0.7)

        // This goes linearly from startTextSize to endTextSize; for example, with 60px and 48px, a
        // ratio of 0.5 gives 54px.
        val textSizeModify = startTextSize - (startTextSize - endTextSize) * scrollRatio
        val distanceX = startTextViewX + (dependency.width / 2 - startTextViewX) * scrollRatio - (child.width / 2) * scrollRatio
        val distanceYToSubtract = ((child.height / 2) + (startTextViewY - endTextViewY) * (1 - scrollRatio))

        child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeModify)
        child.x = distanceX
        child.y = distanceYToSubtract
        return true
    }

    /**
     * Zero marks an unset value, so each field is captured on the first change and then kept; a
     * value that really measures 0 is read again on every call.
     */
    private fun shouldInitProperties(child: TextView, dependency: View) {
        if (startTextSize == 0f) {
            startTextSize = getDimen(R.dimen.dp_20)
        }
        if (endTextSize == 0f) {
            endTextSize = getDimen(R.dimen.sp_16)
        }
        if (startTextViewX == 0) {
            startTextViewX = child.x.toInt()
        }
        if (endTextViewX == 0) {
            endTextViewX = dependency.width / 2
        }
        if (startTextViewY == 0) {
            startTextViewY = dependency.y.toInt() + (dependency.height - child.height) / 2
        }
        if (endTextViewY == 0) {
            endTextViewY = dependency.height / 2
        }
        if (dependencyStartY == 0) dependencyStartY = dependency.y.toInt()
    }
}
