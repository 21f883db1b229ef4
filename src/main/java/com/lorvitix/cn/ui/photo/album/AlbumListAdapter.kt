/*
 * Binds one album row: it resets the cabinet doll layers, sizes the wall background and album
 * cover for the screen's aspect ratio, then places the dolls. Visible dolls fill cabinet slots by
 * position up to twelve. Visible dolls past the twelfth take the leading slots of the special
 * container, and concealed dolls fill the slots after them. Three passes run in a set order: the
 * first loads overflow dolls and counts them in occupyNum, then the cabinet is filled, and the
 * last pass uses that count to offset the concealed dolls.
 */
package com.lorvitix.cn.ui.photo.album

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.get
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.model.photo.DollAlbumBean
import com.lorvitix.cn.utils.setImage
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.screenRatio
import com.lorvitix.cn.utils.extension.setBottomMargin
import com.lorvitix.cn.utils.extension.layoutHeight
import com.lorvitix.cn.utils.extension.layoutWidth

class AlbumListAdapter : BaseQuickAdapter<DollAlbumBean, BaseViewHolder>(R.layout.fragment_album_item){

    /**
     * Receives the tapped doll and an index, which is the cabinet position for cabinet dolls and
     * the special container slot index for overflow and concealed dolls. The default does nothing.
     */
    var itemClickCallBack: (DollAlbumBean.DollRsp, Int) -> Unit = { _, _ -> }

    override fun convert(holder: BaseViewHolder, item: DollAlbumBean) {
        // 设置所有娃娃图层 默认都不可见
        val cabinetDolls = (holder.getView(R.id.cabinetImage) as ConstraintLayout)
        // Holders are reused and only slots that hold a doll are made visible later, so without
        // this reset a row with fewer dolls would keep the previous row's images.
        for(i in 0 until cabinetDolls.childCount) {
            when (val child = cabinetDolls.getChildAt(i)) {
                is ImageView -> child.visibility = View.INVISIBLE
            }
        }
        // 处理屏幕适配
        val sizeRatio = screenRatio
        // Aspect ratios from 1.5 to 1.9 get a shorter wall ratio, a 16dp cabinet margin and a
        // scaled cover. All other ratios get 375:683, a 50dp margin and the full cover size.
        if(sizeRatio >= 1.5 && sizeRatio <= 1.9) { //中型屏幕
            val scale = 0.8
            val wallBg = holder.getView(R.id.wallBg) as ConstraintLayout
            wallBg.setBackgroundResource(R.mipmap.wooden_wall)

            val params = wallBg.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = "375:591"
            cabinetDolls.setBottomMargin(getDimen(R.dimen.dp_16).toInt())

            val albumImage = holder.getView(R.id.albumImage) as ImageView
            // Scales the full size by 0.8, so a width of 240 becomes 192, however often the item is bound.
            albumImage.layoutHeight = (getDimen(R.dimen.dp_118) * scale).toInt()
            albumImage.layoutWidth = (getDimen(R.dimen.dp_240) * scale).toInt()
        }else{ //大型屏幕
            val wallBg = holder.getView(R.id.wallBg) as ConstraintLayout
            wallBg.setBackgroundResource(R.mipmap.wooden_wall)
            val params = wallBg.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = "375:683"
            cabinetDolls.setBottomMargin(getDimen(R.dimen.dp_50).toInt())

            val albumImage = holder.getView(R.id.albumImage) as ImageView
            albumImage.layoutHeight = getDimen(R.dimen.dp_118).toInt()
            albumImage.layoutWidth = getDimen(R.dimen.dp_240).toInt()
        }

        // 专辑封面
        holder.setImage(R.id.albumImage, item.baseInfo.seriesImg)

        val specialDolls = holder.getView(R.id.specialDollContainer) as ConstraintLayout //特殊娃娃容器

        // The two filters split the list by ifConceal and keep its order, so each doll lands in
        // exactly one list.
        val showDolls = item.dollRspList.filter { !it.ifConceal } //需要显示的娃娃
        val concealDolls = item.dollRspList.filter { it.ifConceal } //隐藏娃娃

        // For example, 15 visible dolls give an overflow of positions 12 to 14, which is three
        // dolls. Twelve or fewer give null, which is counted as size 0 below.
        val ordinaryExceedDolls = if(showDolls.size > 12) showDolls.subList(12, showDolls.size) else null //进入特殊容器的娃娃

        var path: String? = ""
        var alpha: Float

        var occupyNum = 0 //特殊容器占用的位置

        // 置灰的位置
        for(i in 0 until specialDolls.childCount) {
            val item = specialDolls.getChildAt(i)
            // The leading slots take overflow dolls in order, so occupyNum ends as the smaller of
            // the overflow count and the slot count.
            if(i < (ordinaryExceedDolls?.size ?: 0)) {
                occupyNum++
                for(el in (item as ConstraintLayout).children.withIndex()) {
                    if(el.index == 0) { //娃娃图层
                        path = ordinaryExceedDolls?.get(i)?.dollImg
                        (el.value as ImageView).loadImage(url = path, placeholder = R.mipmap.doll_placeholder)
                        // Overflow dolls without a mood card are drawn at half opacity, the same
                        // as cabinet dolls.
                        alpha = if(ordinaryExceedDolls?.get(i)?.hasMoodCard == true) 1.0f else 0.5f
                        (el.value as ImageView).alpha = alpha
                    }
                    else {
                        // Only the image layer stays on an overflow slot, and the last pass does
                        // not touch these slots' layers.
                        el.value.visibility = View.GONE
                    }
                }
            }
            else {
                // A reused row may still hold layers an earlier bind hid, which the later scan
                // would take for an overflow doll.
                (item as ConstraintLayout).children.drop(1).forEach { it.visibility = View.VISIBLE }
            }
        }

        // 娃娃
        for((index, el) in showDolls.withIndex()) {
            if(index < 12) { //柜子中最多12个
                // The click passes the doll's position in showDolls, which equals its cabinet
                // slot.
                cabinetDolls[index].onClick { itemClickCallBack(el, index) }

                val doll = cabinetDolls[index] as ImageView
                alpha = if (!el.hasMoodCard) 0.5f else 1.0f
                doll.alpha = alpha //透明度
                doll.visibility = View.VISIBLE //显示
                doll.loadImage(url = el.dollImg, placeholder = R.mipmap.doll_placeholder) //路径
            }
        }

        // 神秘娃娃 特殊容器
        for(i in 0 until specialDolls.childCount) {
            val item = specialDolls.getChildAt(i)
            // With 3 overflow dolls and 5 slots, slots 0 to 2 hold the overflow and slots 3 and 4
            // get concealed dolls 0 and 1, because current equals i minus 3.
            if(i >= occupyNum) {
                val current = i - occupyNum //前面被置灰的位置的偏移
                if(current < concealDolls.size) { // 个数还在有效范围内
                    item.visibility = View.VISIBLE
                    //配置图片图层 用于loadImage
                    var dollLayer: ImageView? = null
                    // dollLayer ends as child 0 only if no later layer is GONE, and the first pass
                    // has already made those layers visible for these slots.
                    for(el in (item as ConstraintLayout).children.withIndex()) { //寻找图片图层
                        if(el.index == 0) { //图片图层
                            dollLayer = el.value as ImageView
                        }
                        else if(el.value.visibility == View.GONE) { //其它位置状态改变
                            dollLayer = null
                        }
                    }
                    if(dollLayer != null) { //找到图片图层
                        val element = concealDolls[current]
                        // A doll that uses its conceal image is always drawn at full opacity.
                        // Otherwise its real image is dimmed when it has no mood card.
                        if(element.ifUseConcealImg) { // 隐藏
                            dollLayer.alpha = 1.0f
                            path = element.dollConcealImg
                        }
                        else {
                            alpha = if(element.hasMoodCard) 1.0f else 0.5f
                            dollLayer.alpha = alpha
                            path = element.dollImg
                        }
                        if(path.isEmpty()) {
                            path = ""
                        }
                        dollLayer.loadImage(url = path, placeholder = R.mipmap.doll_placeholder)
                    }
                    //点击回调
                    item.onClick { itemClickCallBack(concealDolls[current], i) }
                }
                else if(occupyNum != 0) { // 置灰的娃娃
                    item.visibility = View.INVISIBLE
                }
                else { // 没有神秘娃娃
                    item.visibility = View.GONE
                }
            }
            else { // 超出12个的普通娃娃
                item.visibility = View.VISIBLE
                // Here i is below occupyNum, and occupyNum only grows while i is below the
                // overflow size, so ordinaryExceedDolls is non-null and i is in range. The image
                // was already loaded in the first pass.
                item.onClick { itemClickCallBack(ordinaryExceedDolls!![i], i) }
            }
        }
    }
}
