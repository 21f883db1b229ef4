/*
 * Shows the doll albums of one area in a vertical pager and fetches pages from the view model on
 * resume, on pull-to-refresh and on load-more. Each page arrives through observed live data.
 * Concealed dolls are moved behind the others in every album. Page 1 then replaces the adapter
 * data and later pages are appended, and the refresh layout's state is closed to match. A tap on a
 * doll slot opens the mood-card editor or the mood posting screen, depending on whether the doll
 * already has a card.
 */
package com.lorvitix.cn.ui.photo.album

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.model.photo.DollAlbumBean
import com.lorvitix.cn.ui.photo.generate_cart.GenerateCartActivity
import com.lorvitix.cn.ui.photo.mood.PostMoodActivity
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getDrawableForId
import com.lorvitix.cn.utils.extension.putExtras
import java.util.Collections

class AlbumListActivity : BaseActivity<AlbumListViewModel>(
    R.layout.activity_ablum_list,
    AlbumListViewModel::class.java
) {

    /**
     * Area id from the intent extra "id", or an empty string when the extra is absent. It is sent
     * with every page request.
     */
    private val id: String by lazy { intent["id"] ?: "" }

    private val areaName: String by lazy { intent["areaName"] ?: "" }

    val adapter: AlbumListAdapter by lazy {
        AlbumListAdapter().apply {
            // Registers the sixteen doll slot views as child click targets of the adapter, so taps
            // on individual dolls are reported and not only taps on the whole page.
            listOf(
                R.id.doll1,
                R.id.doll2,
                R.id.doll3,
                R.id.doll4,
                R.id.doll5,
                R.id.doll6,
                R.id.doll7,
                R.id.doll8,
                R.id.doll9,
                R.id.doll10,
                R.id.doll11,
                R.id.doll12,
                R.id.doll13,
                R.id.doll14,
                R.id.doll15,
                R.id.doll16
            ).forEach(::addChildClickViewIds)
            // The second callback argument is ignored. Both branches pass the doll id under
            // "dollId".
            itemClickCallBack = { doll, _ ->
                if (doll.hasMoodCard) {
                    // A doll that already has a mood card opens GenerateCartActivity in EDIT mode.
                    startActivity(
                        Intent(this@AlbumListActivity, GenerateCartActivity::class.java).putExtras(
                            "viewType" to GenerateCartActivity.ViewType.EDIT,
                            "dollId" to doll.id
                        )
                    )
                } else {
                    // A doll without a mood card opens PostMoodActivity so that one can be posted.
                    startActivity(
                        Intent(
                            this@AlbumListActivity,
                            PostMoodActivity::class.java
                        ).putExtras(
                            "dollId" to doll.id
                        )
                    )
                }
            }
        }
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<PageBean<DollAlbumBean>>(requestDollAlbumListKey).observe(this@AlbumListActivity, Observer<PageBean<DollAlbumBean>> { pageBean ->
                pageBean.array.forEach { albumBean ->
                    // 对娃娃进行排序
                    Collections.sort(albumBean.dollRspList, Comparator { o1, o2 ->
                        when {
                            // A concealed doll sorts after a non-concealed one, so the visible
                            // dolls come first in each album.
                            o1.ifConceal -> 1
                            o2.ifConceal -> -1
                            else -> 0
                        }
                    })
                }
                val albumRefresh = findViewById<SmartRefreshLayout>(R.id.albumRefresh)
                // Page 1 replaces the whole list and clears any no-more-data flag left by an
                // earlier load.
                if (pageBean.page == 1) {
                    adapter.setNewData(pageBean.array)
                    // 重置刷新
                    albumRefresh.resetNoMoreData()
                    albumRefresh.finishRefresh()
                } else {
                    adapter.addData(pageBean.array)
                    // Closes load-more with no delay, marked as successful. Once page reaches
                    // totalPageNo further loading is disabled. For example, page 3 of 3 stops
                    // load-more, while page 2 of 3 keeps it enabled.
                    albumRefresh.finishLoadMore(
                        0,
                        true,
                        pageBean.page >= pageBean.totalPageNo
                    )
                }
            })
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always shows the title bar, whatever the argument. It gets a pink background, a white
        // back arrow and a white title holding the area name.
        super.initTitleBarLayout(true)
        setTopBarColorRes(R.color.color_FF8EA2, needDividerLine = false)
        activityTabBar.findViewById<ImageView>(R.id.goBackImg)
            .setImageDrawable(getDrawableForId(R.mipmap.white_left_arrow))
        activityTabBar.findViewById<TextView>(R.id.centerTitle)
            .setTextColor(getColorForId(R.color.color_FFFFFF))
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = areaName
    }

    override fun onResume() {
        super.onResume()
        // Requests with the reset flag on every resume, including the first start. Returning from
        // the screens opened by a doll tap therefore reloads the list.
        viewModel?.requestDollAlbumPageList(id, true)
    }

    override fun initView() {
        // 纵向
        findViewById<ViewPager2>(R.id.albumViewPager).orientation = ViewPager2.ORIENTATION_VERTICAL

        findViewById<ViewPager2>(R.id.albumViewPager).isUserInputEnabled = true
        findViewById<ViewPager2>(R.id.albumViewPager).adapter = adapter
        findViewById<ViewPager2>(R.id.albumViewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Hides the next-page group while the current item is the last album. With no
                // data, lastIndex is -1, which never equals currentItem 0, so the group stays
                // visible.
                findViewById<Group>(R.id.nextPageActionGroup).visibility =
                    if (findViewById<ViewPager2>(R.id.albumViewPager).currentItem == adapter.data.lastIndex) View.GONE else View.VISIBLE
            }
        })
        findViewById<SmartRefreshLayout>(R.id.albumRefresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                viewModel?.requestDollAlbumPageList(id, true)
            }
        }).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more omits the second argument, unlike refresh and onResume, which pass
                // true.
                viewModel?.requestDollAlbumPageList(id)
            }
        })
        findViewById<QMUIRoundButton>(R.id.nextPageAction).onClick {
            val albumViewPager = findViewById<ViewPager2>(R.id.albumViewPager)
            // Moves forward one album. ViewPager2 clamps the index to the last item, so a tap on
            // the last page does not go past the end.
            albumViewPager.currentItem += 1
        }
    }
}
