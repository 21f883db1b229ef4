/*
 * Binds each series entry of a store detail to one row of the same-products list, setting its name
 * and introduction text and loading its image through setImage with a placeholder drawable.
 */
package com.lorvitix.cn.ui.store.detail

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.store.StoreDetailBean
import com.lorvitix.cn.utils.setImage

/**
 * @description 同款产品列表适配器
 */
class StoreDetailSameProductAdapter :
    BaseQuickAdapter<StoreDetailBean.Series, BaseViewHolder>(R.layout.store_detail_same_products_item_layout) {

    override fun convert(holder: BaseViewHolder, item: StoreDetailBean.Series) {
        holder.setText(R.id.productName, item.seriesName)
            .setText(R.id.productIntroduction, item.introduce)
            .setImage(R.id.productImg, item.seriesImg, R.mipmap.news_list_placeholder)
    }
}
