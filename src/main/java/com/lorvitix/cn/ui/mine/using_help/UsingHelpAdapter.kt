/*
 * Binds help topics into a list of questions whose answers fold open. Each row starts collapsed,
 * and tapping the question toggles the answer's visibility and flips the arrow. The open or closed
 * state lives only in the views, not in the item.
 */
package com.lorvitix.cn.ui.mine.using_help

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.model.user.UseHelpBean

class UsingHelpAdapter(layoutResId: Int) : BaseQuickAdapter<UseHelpBean, BaseViewHolder>(layoutResId){

    override fun convert(holder: BaseViewHolder, item: UseHelpBean) {
        val question = holder.getView<TextView>(R.id.usingHelpQuestion)
        val answer = holder.getView<TextView>(R.id.usingHelpAnswer)
        val expendImg = holder.getView<ImageView>(R.id.expendArrow)
        question.text = item.topic
        answer.text = item.answer
        // Rows are recycled, so every bind resets the row to collapsed with the arrow at 0
        // degrees. Without this, a reused holder would keep the previous row's expanded answer. It
        // also means an opened answer closes again after it scrolls away and is rebound.
        answer.visibility = View.GONE
        expendImg.rotation = 0f
        // Tapping the question shows or hides the answer and turns the arrow
        question.onClick {
            if (answer.visibility == View.VISIBLE) {
                answer.visibility = View.GONE
                expendImg.rotation = 0f
            } else {
                answer.visibility = View.VISIBLE
                expendImg.rotation = 180f
            }
        }
    }

}
