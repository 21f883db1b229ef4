/*
 * Binds each score order to a row showing its source label, its order number, the integral it
 * added and its creation time.
 */
package com.lorvitix.cn.ui.mine.sa_integral.detail

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.integral.IntegralListBean
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.getStringTemplate

import java.io.Serializable

class IntegralIncomeDetailAdapter(layout: Int) :
    BaseQuickAdapter<IntegralListBean.ScoreOrder, BaseViewHolder>(layout) {

    override fun convert(holder: BaseViewHolder, item: IntegralListBean.ScoreOrder) {
        // Origin 1 is the Tian Mao label and 2 is the offline store label; any other value,
        // including 3, falls back to the official label.
        val type = when (item.scoreOrigin) {
            1 -> getString(R.string.sa_integral_buy_tian_mao)
            2 -> getString(R.string.sa_integral_buy_offline_store)
            else -> getString(R.string.sa_integral_buy_official)
        }

        // With no order code the order-number text is set to an empty string rather than skipped,
        // so a recycled row cannot keep a previous order number.
        if (item.orderCode.isNullOrEmpty()) {
            holder.setText(R.id.incomeType, type)
                .setText(R.id.orderNumber, "")
                .setText(R.id.alreadyAddNumber, getStringTemplate(R.string.sa_integral_add_template, item.integral.toString()))
                .setText(R.id.orderTime, item.createdAt)
            return
        }

        holder.setText(R.id.incomeType, type)
            .setText(R.id.orderNumber, getStringTemplate(R.string.sa_integral_order_number_template, item.orderCode))
            .setText(R.id.alreadyAddNumber, getStringTemplate(R.string.sa_integral_add_template, item.integral.toString()))
            .setText(R.id.orderTime, item.createdAt)
    }

    /**
     * A serializable holder for four display strings: source type, order number, added integral
     * and time.
     */
    data class IntegralIncomeBean(
        val type: String,
        val orderNumber: String,
        val addIntegralNumber: String,
        val time: String
    ) : Serializable
}
