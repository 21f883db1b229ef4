/*
 * Binds favourited news items into swipeable rows that show a cover image, title, issue time and
 * introduction. Tapping a row's right-hand swipe view closes its menu and passes the row's adapter
 * position to the replaceable cancelTuck callback.
 */
package com.lorvitix.cn.ui.mine.favorite

import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.model.news.NewsDataBean
import com.lorvitix.cn.utils.extension.loadImage

class MyFavoriteAdapter :
    BaseQuickAdapter<NewsDataBean, BaseViewHolder>(R.layout.my_favorite_item_layout) {

    override fun convert(holder: BaseViewHolder, item: NewsDataBean) {
        val easyMenu: EasySwipeMenuLayout = holder.getView(R.id.easySwipeMenuLayout)
        // The tap handler is attached again on every bind, so it always targets this holder's
        // current swipe layout.
        helperClick(holder, easyMenu)
        holder.getView<ImageView>(R.id.favoriteImage)
            .loadImage(url = item.coverUrl, placeholder = R.mipmap.news_list_placeholder)
        // issueTime is read as epoch milliseconds and shown to the minute.
        holder.setText(R.id.favoriteTitle, item.title)
            .setText(
                R.id.favoriteTimeTv, TimeUtils.millis2String(
                    item.issueTime,
                    "yyyy-MM-dd HH:mm"
                )
            )
            .setText(R.id.favoriteContent, item.introduction)
    }

    private fun helperClick(holder: BaseViewHolder, easyMenu: EasySwipeMenuLayout) {
        holder.getView<View>(R.id.swipe_right_view).onClick {

            easyMenu.resetStatus()
            // The position is read when tapped, not when bound, so it reflects later moves.
            cancelTuck(holder.adapterPosition)
        }
    }


    // Called with the item's adapter position when its swipe menu action is tapped.
    var cancelTuck: (Int) -> Unit = { _ ->

    }
}
