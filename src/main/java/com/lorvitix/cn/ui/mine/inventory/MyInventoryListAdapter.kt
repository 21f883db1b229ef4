/*
 * Binds each InventoryBean to a my_inventory_item row in a BaseQuickAdapter list. convert first
 * fills the fields every row shares: apply time, prize name, style and image. It then sets the
 * state badge, the second time line and the submit button from three inputs: the adapter-wide
 * functionEnabled flag, the item's ifCommitShopOrder, and its numeric status. When functionEnabled
 * is false, a two-way branch runs and returns early. Otherwise the state depends on whether an
 * order number was committed, and then on the status code.
 */
package com.lorvitix.cn.ui.mine.inventory

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.lorvitix.cn.R
import com.lorvitix.cn.model.inventory.InventoryBean
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.loadImage

/**
 * Description: 库存列表页适配器
 */
class MyInventoryListAdapter constructor(private val functionEnabled: Boolean) :
    BaseQuickAdapter<InventoryBean, BaseViewHolder>(R.layout.my_inventory_item) {


    /**
     * Runs for each bound position, and the holder may still carry views set for an earlier item.
     * So the badge, time line and button are fetched once here and then given explicit text,
     * colour or visibility by the branch that runs.
     */
    override fun convert(holder: BaseViewHolder, item: InventoryBean) {
        with(item) {
            val applyState = holder.getView<TextView>(R.id.applyState)
            val matchTime = holder.getView<TextView>(R.id.matchTime)
            val submitBtn = holder.getView<QMUIFrameLayout>(R.id.submitBtn)
            // The apply time is createdAtLong in milliseconds, formatted by TimeUtils with its
            // default pattern and inserted into the template string.
            holder.setText(R.id.applyTime,
                getStringTemplate(R.string.inventory_apply_time_template, TimeUtils.millis2String(item.createdAtLong)))
                .setText(R.id.prizeName, item.prizeName)
                .setText(R.id.prizeStyle,
                    getStringTemplate(
                        R.string.inventory_color_template, item.styleName
                    )
                )
            holder.getView<ImageView>(R.id.prizeIcon)
                .loadImage(url = item.styleImg, placeholder = R.mipmap.apply_prize_list_placeholder)
            //判断是否显示库存状态
            if (!functionEnabled) {
                // With the feature off, a row counts as matched only when an order was committed
                // and status is not 1. For example, committed with status 2 shows matched, while
                // committed with status 1 or not committed at all shows unmatched.
                if (ifCommitShopOrder && item.status != 1) {
                    applyState.text = getString(R.string.inventory_matched)
                    applyState.setBackgroundResource(R.drawable.my_inventory_matched_bg)
                    applyState.setTextColor(getColorForId(R.color.color_my_inventory_matched_text))
                    matchTime.visibility = View.VISIBLE
                    matchTime.text = getStringTemplate(
                        R.string.inventory_match_time_template, TimeUtils.millis2String(item.matchingTimeLong)
                    )
                    //隐藏填写运单号layout
                    submitBtn.visibility = View.GONE
                } else {
                    // The unmatched case reuses matchTime to show the apply time instead of a
                    // match time.
                    applyState.text = getString(R.string.inventory_un_matched)
                    applyState.setBackgroundResource(R.drawable.my_inventory_unsubmitted_bg)
                    applyState.setTextColor(getColorForId(R.color.color_my_inventory_un_submitted_text))
                    matchTime.visibility = View.VISIBLE
                    submitBtn.visibility = View.GONE
                    matchTime.text =
                        getStringTemplate(R.string.inventory_apply_time_template, TimeUtils.millis2String(item.createdAtLong))
                }
                // Both branches above share this time-line colour, so it is set once after the
                // if/else.
                matchTime.setTextColor(
                    getColorForId(R.color.sa_my_inventory_list_item_prize_match_time_color)
                )
                // Returning here stops the submission-state logic below from overwriting the badge
                // and button just set.
                return
            }
            //是否提交了单号
            if (!ifCommitShopOrder) {
                //库存状态：待填写单号
                applyState.text = getString(R.string.inventory_un_submitted)
                applyState.setBackgroundResource(R.drawable.my_inventory_unsubmitted_bg)
                applyState.setTextColor(getColorForId(R.color.color_my_inventory_un_submitted_text))
                matchTime.visibility = View.VISIBLE
                // This is the only path in convert that shows the submit button, paired with a
                // prompt asking for an order number.
                submitBtn.visibility = View.VISIBLE
                matchTime.text = getString(R.string.inventory_please_input_order_number)
                matchTime.setTextColor(
                    getColorForId(R.color.sa_my_inventory_list_item_prize_submit_order_number_tip_color)
                )
            } else {
                //已提交
                val status = item.status
                // Status 1 is shown as submitted with no time line, 2 as matched with its match
                // time, and 3 as invalid.
                when (status) {
                    1 -> {
                        applyState.text = getString(R.string.inventory_submitted)
                        applyState.setBackgroundResource(R.drawable.my_inventory_submitted_bg)
                        applyState.setTextColor(getColorForId(R.color.color_my_inventory_submitted_text))
                        matchTime.visibility = View.GONE
                        submitBtn.visibility = View.GONE
                    }

                    2 -> {
                        applyState.text = getString(R.string.inventory_matched)
                        applyState.setBackgroundResource(R.drawable.my_inventory_matched_bg)
                        applyState.setTextColor(getColorForId(R.color.color_my_inventory_matched_text))
                        matchTime.visibility = View.VISIBLE
                        matchTime.text = getStringTemplate(
                            R.string.inventory_match_time_template, TimeUtils.millis2String(item.matchingTimeLong)
                        )
                        submitBtn.visibility = View.GONE
                        matchTime.setTextColor(
                            getColorForId(R.color.sa_my_inventory_list_item_prize_match_time_color)
                        )
                    }

                    3 -> {  //失效
                        applyState.text = "失效"
                        // The invalid state reuses the submitted background and text colour, so
                        // only the label tells the two apart.
                        applyState.setBackgroundResource(R.drawable.my_inventory_submitted_bg)
                        applyState.setTextColor(getColorForId(R.color.color_my_inventory_submitted_text))
                        matchTime.visibility = View.GONE
                        submitBtn.visibility = View.GONE
                    }

                    else -> {
                    }
                }
            }
        }
    }
}
