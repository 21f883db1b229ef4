/*
 * Binds one mileage badge row. The item's ifReceive and ifReach flags decide the action button's
 * text, enabled and selected state, the badge image treatment and the label colour, while used
 * drives the check image's selection.
 */
package com.lorvitix.cn.ui.mine.sa_integral.mileage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.mileage.MileageListBean
import com.lorvitix.cn.utils.setImage
import com.lorvitix.cn.utils.setSelect
import com.lorvitix.cn.utils.extension.ColorfulToGrey
import com.lorvitix.cn.utils.extension.getString

class MileageBadgeAdapter :
    BaseQuickAdapter<MileageListBean.Mileage, BaseViewHolder>(R.layout.mileage_list_item_layout) {
    override fun convert(holder: BaseViewHolder, item: MileageListBean.Mileage) {
        // ifReceive is checked before ifReach, so a received badge shows the already-received text
        // whatever ifReach holds. For example, ifReceive=false with ifReach=true gives the receive
        // text, and both false gives not-met.
        val confirmBtnText = if (item.ifReceive) {
            getString(R.string.mileage_badge_already_receive)
        } else if (item.ifReach) {
            getString(R.string.mileage_badge_receive)
        } else {
            getString(R.string.mileage_badge_not_met)
        }

        // The button is enabled only when ifReach && !ifReceive and selected in every other case,
        // so enabled and selected are always opposite. A ColorfulToGrey transformation goes to
        // setImage only for unreached badges, and the label takes color_FF8EA2 when reached or
        // received, otherwise color_80779B.
        holder.setText(R.id.badgeLabel, item.name)
            .setText(R.id.badgeActionLabel, item.condition)
            .setVisible(R.id.badgeCheckImg, item.ifReach)
            .setSelect(R.id.badgeCheckImg, item.used)
            .setText(R.id.confirmBadgeBtnText, confirmBtnText)
            .setEnabled(R.id.confirmBadgeBtnText, item.ifReach && !item.ifReceive)
            .setSelect(R.id.confirmBadgeBtnText, item.ifReceive || !item.ifReach)
            .setImage(
                R.id.badgeImg,
                item.mileageImg,
                R.mipmap.mileage_placeholder,
                0,
                if (!item.ifReach) ColorfulToGrey() else null
            )
            .setTextColorRes(R.id.badgeLabel, if (item.ifReach || item.ifReceive) R.color.color_FF8EA2 else R.color.color_80779B)
    }
}
