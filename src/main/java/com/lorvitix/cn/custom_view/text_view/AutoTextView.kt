/*
 * Shows text either collapsed to mMinLine lines ending in an ellipsis or expanded in full, leaving
 * room for an expand button at the end of the last line, and reports the line count at most once
 * through a callback. setAutoText stores the text, fits it to the current width and registers a
 * global layout listener. On each layout the listener counts lines by hand and refits, so the
 * fitted text follows size changes. mMinLine is shared by fitText and the line counter, and 0
 * means expanded.
 */
package com.lorvitix.cn.custom_view.text_view

import android.content.Context
import android.util.AttributeSet
import android.text.StaticLayout
import android.util.TypedValue
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView
import com.lorvitix.cn.R

class AutoTextView : AppCompatTextView {
    /**
     * Pixels kept free at the end of the last shown line for the button. The one-argument
     * constructor leaves it at 150 px with no dp conversion, and setEmptyWidth also takes pixels.
     */
    private var mEmptyWidth = 150

    /**
     * Lines shown when collapsed; setMinlines with no argument sets 0, which means expanded.
     */
    private var mMinLine = 2

    private var mMaxLine = 0

    /**
     * 使用方法：
     *                   .setAutoText(text)
     *                   .setMinlines(2)
     *                   .setTextLinesCallback { l: Int ->
     *                       //doSomeThing
     *                   }
     */
    constructor(context: Context) : super(context, null)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoTextView)
        var emptyWidth = typedArray.getDimension(0, 0f).toInt()
        typedArray.recycle()
        // A missing or non-positive attribute falls back to 150 dp converted with the screen
        // density, e.g. 300 px at density 2.
        if (emptyWidth <= 0) emptyWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mEmptyWidth.toFloat(), context.resources.displayMetrics).toInt()
        mEmptyWidth = emptyWidth
    }

    /**
     * Runs on every global layout, so width changes refit the text; the counting pass here stops
     * early at mMinLine.
     */
    private val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            calculateLineBreakWidth(autoText)
            fitText()
        }
    }

    fun setEmptyWidth(width: Int): AutoTextView {
        mEmptyWidth = width
        return this
    }

    fun setMinlines(minLines: Int = 0): AutoTextView {
        mMinLine = minLines
        fitText()
        return this
    }

    private var autoText: String = ""

    fun setAutoText(text: CharSequence?): AutoTextView {
        // A null text is ignored, leaving the current text and listener untouched.
        if (text != null) {
            autoText = text.toString()
            fitText()
            // Removing first keeps repeated calls from registering the listener twice.
            viewTreeObserver.removeOnGlobalLayoutListener(listener)
            viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
        return this
    }

    /**
     * 显示文字: 收起 (mMinLine > 0) 时只显示 mMinLine 行, 末行以省略号结尾并留出 mEmptyWidth 给展开按钮;
     * 展开 (mMinLine 为 0) 时末行放不下按钮就另起一行
     */
    private fun fitText() {
        // Before measuring, w is 0 or less and the full text is shown unchanged.
        val w = width - totalPaddingLeft - totalPaddingRight
        var shown = autoText
        if (w > 0) {
            val staticLayout = StaticLayout.Builder.obtain(autoText, 0, autoText.length, paint, w).build()
            val last = if (mMinLine in 1 until staticLayout.lineCount) mMinLine - 1 else staticLayout.lineCount - 1
            val start = staticLayout.getLineStart(last)
            var end = staticLayout.getLineEnd(last)
            shown = if (last < staticLayout.lineCount - 1) {
                // With w 300, mEmptyWidth 60 and an ellipsis of 10, characters are dropped until
                // the kept part measures at most 230.
                while (end > start && paint.measureText(autoText, start, end) + paint.measureText("…") + mEmptyWidth > w) end--
                autoText.substring(0, end) + "…"
            } else if (mMinLine == 0 && staticLayout.getLineWidth(last) + mEmptyWidth > w) "$autoText\n" else autoText
        }
        // 相同文字不再设置, 以免每次布局都重新布局
        if (text.toString() != shown) text = shown
    }

    /**
     * After 2 completed passes counting stops, so a callback set later never fires.
     */
    private var measurePassCount = 0

    private var expandLastWidth: Float? = null

    private var shrinkWidth: Float? = null

    private var textLineCallback: ((it: Int) -> Unit)? = null

    /**
     * 计算期间 minLine为0，结束后恢复为2
     */
    fun setTextLinesCallback(block: (it: Int) -> Unit): AutoTextView {
        textLineCallback = block
        // With mMinLine 0 the early exit cannot trigger, so the whole text is counted and the
        // callback gets the total.
        mMinLine = 0
        calculateLineBreakWidth(autoText)
        mMinLine = 2
        return this
    }

    /**
     * 计算文字行数
     */
    private fun calculateLineBreakWidth(text: String): Float {
        if (measurePassCount == 2) {
            return 0F
        }
        // 从第一行算起, 回调得到的是行数而不是换行次数
        var lineCount = 1
        var lineWidth = 0F
        var textWidth = 0F
        // Width 100 and 30 px per character: "abcd" wraps at d, giving 2 lines and a last-line
        // width of 30.
        for (i in 0 until text.length) {
            val charWidth = paint.measureText(text[i].toString())
            textWidth += charWidth
            if (text[i] == '\n') {
                lineCount++
                /**
                 * 当且仅当换行时才计算内容宽度
                 */
                val x = width - lineWidth - charWidth
                lineWidth = 0f
            } else if (lineWidth + charWidth > width) {
                lineCount++
                lineWidth = charWidth
                textWidth -= charWidth
            } else {
                lineWidth += charWidth
            }
            // Stops once mMinLine lines are reached; the callback fires here only at the last
            // character, then is cleared.
            if ((i == text.lastIndex && lineCount <= mMinLine) || (lineCount == mMinLine && mMinLine != 0)) {
                shrinkWidth = textWidth
                measurePassCount++
                if (i == text.lastIndex) {
                    textLineCallback?.invoke(lineCount)
                    textLineCallback = null
                }
                return shrinkWidth!!
            }
        }
        // Empty text skips the loop and reports 1 line with width 0.
        mMaxLine = lineCount
        textLineCallback?.invoke(lineCount)
        textLineCallback = null
        expandLastWidth = lineWidth
        measurePassCount++
        return lineWidth
    }

}
