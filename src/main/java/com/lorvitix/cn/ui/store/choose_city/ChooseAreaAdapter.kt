/*
 * Shows each ChooseAreaBean row with its name and marks the row whose id equals the selected id
 * passed at construction.
 */
package com.lorvitix.cn.ui.store.choose_city

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.store.ChooseAreaBean

class ChooseAreaAdapter (private val selectId: String) :
    BaseQuickAdapter<ChooseAreaBean, BaseViewHolder>(R.layout.choose_area_item_layout) {

    override fun convert(holder: BaseViewHolder, item: ChooseAreaBean) {
        // A positive num is appended in full-width brackets, so num 3 shows "（3）".
        holder.setText(R.id.areaName, item.areaName + if (item.num>0) "（${item.num}）" else "")
        holder.setVisible(R.id.currentSelect, item.id.toString() == selectId)
    }
}
