/*
 * Shows the intent's image URLs as swipeable pages, opening at the passed position; a title-bar
 * save button sends the URL of the page now shown to the view model for download.
 */
package com.lorvitix.cn.ui.photo.generate_cart

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.loadImage
import kotlinx.android.synthetic.main.activity_preview_image.*

class PreviewImageActivity :
    BaseActivity<PreviewImageViewModel>(R.layout.activity_preview_image, PreviewImageViewModel::class.java) {

    // Empty list when the extra is absent; the pager and the save button index this same list.
    private val imageUrlList by lazy { intent.get<List<String>>("imageUrlList") ?: mutableListOf() }

    private val index by lazy { intent.get<Int>("index") ?: 0 }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Ignores the argument, so the title bar is always shown.
        super.initTitleBarLayout(true)
        setTopBarRightTextButtonShow(getString(R.string.sa_save), getColorForId(R.color.color_FF8EA2)) {
            viewModel?.downImageAndSaveSd(imageUrlList[previewVp2.currentItem])
        }
    }


    override fun initView() {
        previewVp2.offscreenPageLimit = imageUrlList.size
        previewVp2.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.preview_image_item_layout) {
            override fun convert(helper: BaseViewHolder, item: String) {
                helper.getView<ImageView>(R.id.gestureView).loadImage(url = item)

            }
        }.apply {
            setNewData(imageUrlList.toMutableList())
        }

        // Set after the data is loaded so the requested page exists.
        previewVp2.currentItem = index
    }


}
