/*
 * Binds one row per integral slot and styles it by the slot's origin. getDefItemViewType maps each
 * item's scoreOrigin to one of three row types. convert then picks the state image and the
 * visibility of the prize tag from that type, the item's score and hasApply, and currentIntegral.
 * currentIntegral must be set before rows are bound, because prize rows compare their score
 * against it.
 */
package com.lorvitix.cn.ui.mine.sa_integral

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.integral.IntegralInfoListBean
import com.lorvitix.cn.utils.extension.getDrawableForId

class SaIntegralListAdapter(layoutRes: Int) :
    BaseQuickAdapter<IntegralInfoListBean, BaseViewHolder>(layoutRes) {

    /**
     * Row-type codes returned by getDefItemViewType; TIAN_MAO_OR_OFFICIAL and NONE slots share
     * DEFAULT and render the same way.
     */
    private val PRIZE = 0
    private val OFFLINE_STORE = 1
    private val DEFAULT = 2

    /**
     * The user's current integral total, read only by prize rows. Nothing here refreshes rows when
     * it changes, so a new value affects only rows bound afterwards.
     */
    var currentIntegral = 0

    override fun getDefItemViewType(position: Int): Int {
        return when (data[position].scoreOrigin) {
            IntegralInfoListBean.ScoreOrigin.PRIZE -> PRIZE
            IntegralInfoListBean.ScoreOrigin.OFFLINE_STORE -> OFFLINE_STORE
            IntegralInfoListBean.ScoreOrigin.TIAN_MAO_OR_OFFICIAL, IntegralInfoListBean.ScoreOrigin.NONE -> DEFAULT
        }
    }

    override fun convert(holder: BaseViewHolder, item: IntegralInfoListBean) {
        val saIntegralStateImg = holder.getView<ImageView>(R.id.saIntegralStateImg)
        val prizeTag = holder.getView<View>(R.id.prizeTag)
        val prizeTagTriangle = holder.getView<View>(R.id.prizeTagTriangle)
        val itemPosition = holder.adapterPosition
        // Reset first because row views are recycled; only the PRIZE branch sets it back to true,
        // so other rows never keep a stale selected state.
        holder.itemView.isSelected = false
        when (getItemViewType(itemPosition)) {
            PRIZE -> {
                // A prize is reachable once the total meets its score; for example,
                // currentIntegral 250 with score 200 takes this branch, while score 300 takes the
                // else branch.
                if (currentIntegral >= item.score) {
                    // A score divisible by 100 gets the prize artwork and any other score gets the
                    // plain integral artwork, so score 200 shows the can-receive prize image.
                    if (item.score % 100 == 0) {
                        saIntegralStateImg.setBackgroundResource(R.mipmap.ribbit_can_receiver_prize_img)
                    } else {
                        saIntegralStateImg.setBackgroundResource(R.mipmap.ribbit_already_receiver_integral_img)
                    }
                    // The tag and its triangle show only while the reachable prize has not been
                    // applied for.
                    prizeTag.visibility = if (item.hasApply.not()) View.VISIBLE else View.INVISIBLE
                    prizeTagTriangle.visibility = if (item.hasApply) View.INVISIBLE else View.VISIBLE
                } else {
                    if (item.score % 100 == 0) {
                        saIntegralStateImg.setBackgroundResource(R.mipmap.ribbit_not_receiver_prize_img)
                    } else {
                        saIntegralStateImg.setBackgroundResource(R.mipmap.ribbit_not_receiver_integral_img)
                    }
                    prizeTag.visibility = View.INVISIBLE
                    prizeTagTriangle.visibility = View.INVISIBLE
                }
                holder.itemView.isSelected = true
            }
            OFFLINE_STORE -> {
                prizeTag.visibility = View.INVISIBLE
                prizeTagTriangle.visibility = View.INVISIBLE
                saIntegralStateImg.setImageDrawable(getDrawableForId(R.mipmap.pineapple_already_receiver_integral_img))
            }
            DEFAULT -> {
                prizeTag.visibility = View.INVISIBLE
                prizeTagTriangle.visibility = View.INVISIBLE
                // For DEFAULT rows, hasApply comes from generateData as userIntegral > index, so
                // it marks slots already covered by the user's total.
                if (item.hasApply) {
                    saIntegralStateImg.setBackgroundResource(R.mipmap.ribbit_already_receiver_integral_img)
                } else {
                    saIntegralStateImg.setBackgroundResource(R.mipmap.ribbit_not_receiver_integral_img)
                }
            }
        }
    }
}
