/*
 * Binds each StoreBean to an offline store row, turning its raw distance in metres into a rough
 * band label before setting the name, address, image and distance text.
 */
package com.lorvitix.cn.ui.store.tab

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.store.StoreBean
import com.lorvitix.cn.utils.setImage

/**
 * LoadMoreModule lets the list request and append further pages of stores.
 */
class OfflineProxyStoreAdapter: BaseQuickAdapter<StoreBean, BaseViewHolder>(R.layout.store_offline_proxy_item),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: StoreBean) {
        // 将距离（米）换算成约数显示：百米内按百米取整，百公里内按公里取整
        val distanceCalc = when {
            // An exact zero distance gives an empty label, so no distance text is shown.
            item.distance == 0.00 -> ""
            item.distance < 100 -> "<100m"
            item.distance < 1000 -> {
                // Midpoint of the current 100 m band: 340 m gives band 300 and threshold 350, so
                // 340 shows ">300m" and 370 shows "<400m".
                val threshold = ((item.distance.toInt() / 100) * 100) + 50
                // When the next hundred reaches 1000, as for 960 m, the label becomes "<1km"
                // rather than "<1000m".
                if (item.distance < threshold) ">${(item.distance.toInt() / 100) * 100}m" else if ((item.distance.toInt() / 100) + 1 == 10) "<1km" else "<${((item.distance.toInt() / 100) + 1) * 100}m"
            }
            item.distance < 100000 -> {
                val threshold = ((item.distance.toInt() / 1000) * 1000) + 500
                // Rounds within each 1 km band as above: 2300 gives ">2km", 2700 gives "<3km".
                if (item.distance < threshold) ">${(item.distance.toInt() / 1000)}km" else "<${((item.distance.toInt() / 1000) + 1)}km"
            }
            else -> ">100km"
        }

        holder.setText(R.id.storeName, item.shopName)
            .setText(R.id.storeAddress, item.address)
            .setImage(R.id.storeIcon, item.shopImg, R.mipmap.apply_prize_list_placeholder, R.mipmap.default_store_img)
            .setText(R.id.distance, distanceCalc)
    }
}
