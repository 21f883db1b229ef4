/*
 * Shows one prize's detail page and lets the user apply for it through a bottom sheet of styles.
 * initView asks the view model for the prize detail, and the observers set up in initObservable
 * bind the result into the image banner, title, subtitle and HTML body, and also keep the latest
 * style list. Tapping the apply button inflates a new sheet, stores its view references in fields
 * and fills it with one button per style. The chosen style id and the grade id from the intent are
 * then sent as the apply request. A successful apply closes this screen and the prize list screen,
 * and can also open the inventory screen.
 */
package com.lorvitix.cn.ui.mine.apply_prize.detail

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.lorvitix.cn.R
import com.lorvitix.cn.base.ActivityManagerUtil
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.model.integral.PrizeListBean
import com.lorvitix.cn.model.integral.PrizeStyleListBean
import com.lorvitix.cn.ui.dialog.showDefaultHaveCancelBlockDialog
import com.lorvitix.cn.ui.mine.apply_prize.ApplyPrizeActivity
import com.lorvitix.cn.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.cn.ui.news.detail.SAWebView
import com.lorvitix.cn.utils.extension.addHeaderLabel
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.getStateColorList
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.putExtras

class ApplyPrizeDetailActivity :
    BaseActivity<ApplyPrizeDetailViewModel>(
        R.layout.activity_apply_prize_detail,
        ApplyPrizeDetailViewModel::class.java
    ) {
    /**
     * Prize id from the launching intent, read once on first use; a missing extra becomes an empty
     * string that is still passed to requestPrizeDetail.
     */
    private val id by lazy { intent.get<String>("id").orEmpty() }
    /**
     * Grade id from the intent, sent unchanged with every apply request from the sheet; empty if
     * the extra is missing.
     */
    private val selectIntegralGradeId by lazy { intent.get<String>("integralGradeId").orEmpty() }
    /**
     * Set at the end of setPrizeDetailBean; read by the scroll listener for the collapsed title
     * and by the no-selection branch of setStyleData.
     */
    private var prizeDetailBean: PrizeListBean? = null
    /**
     * Id, as a string, of the in-stock style whose button was last tapped in addOption; the
     * confirm button submits this value.
     */
    internal var selectPrizeStyleId: String = ""
    /**
     * Image count of the loaded prize, used as the total in the banner's page label; 0 until the
     * detail arrives.
     */
    var bannerTotalSize: Int = 0
    val adapter: BaseQuickAdapter<String, BaseViewHolder> by lazy {
        PrizeBannerAdapter(R.layout.prize_banner_item_layout)
    }
    /**
     * Latest style list from the view model; addOption and setStyleData see it only as it stands
     * when the sheet is built or a button is tapped.
     */
    var prizeStyleListBean: PrizeStyleListBean? = null

    /**
     * Ignores isVisible and always shows the bar, starting in the look meant for sitting over the
     * image: white arrow, white generic title and a fully transparent background.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<ImageView>(R.id.goBackImg)
            .setBackgroundResource(R.mipmap.white_left_arrow)
        activityTabBar.findViewById<TextView>(R.id.centerTitle)
            .setTextColor(getColorForId(R.color.color_FFFFFF))
        activityTabBar.findViewById<TextView>(R.id.centerTitle)
            .text = getString(R.string.sa_prize_detail)
        setTopBarTransparent(0F)
    }

    override fun initObservable() {
        // A true value switches to the dark arrow and false switches back to the white one.
        LiveEventBus.get("isCanChangeGoBackImg", Boolean::class.javaObjectType)
            .observe(this, Observer {
                activityTabBar.findViewById<ImageView>(R.id.goBackImg).setBackgroundResource(
                    if (!it) R.mipmap.white_left_arrow else R.mipmap.left_arrow
                )
            })
        // Uses the same key as the posts in initBottomSheetView and refreshSelect; it toggles the
        // confirm button's colours and its enabled state, including its text. The ?. calls do
        // nothing before the first sheet is inflated.
        LiveEventBus.get("isChoosePrize", Boolean::class.javaObjectType)
            .observe(this, Observer {
                if (it) {
                    confirmBtnBottomSheet?.setBackgroundColor(getColorForId(R.color.color_FF8EA2))
                    confirmBtnBottomSheet?.setShadowColor(getColorForId(R.color.color_FF8EA2))
                    confirmBtnBottomSheet?.isEnabled = true
                    confirmBtnTextBottomSheet?.isEnabled = true
                } else {
                    confirmBtnBottomSheet?.setBackgroundColor(getColorForId(R.color.color_E4E4E7))
                    confirmBtnBottomSheet?.setShadowColor(getColorForId(R.color.color_F7F7F7))
                    confirmBtnBottomSheet?.isEnabled = false
                    confirmBtnTextBottomSheet?.isEnabled = false
                }
            })
        viewModel?.let { viewModel ->
            viewModel.getMutableLiveData<PrizeListBean>(viewModel.requestPrizeDetailKey)
                .observe(this, Observer { value -> setPrizeDetailBean(value) })
            // The list is only stored here; it takes effect the next time a sheet is built or an
            // option is tapped.
            viewModel.getMutableLiveData<PrizeStyleListBean>(viewModel.requestPrizeStyleKey)
                .observe(this, Observer { value -> prizeStyleListBean = value })
            // Overwrites whatever inventory text the fallback branch of setStyleData wrote.
            viewModel.getMutableLiveData<Int>(viewModel.requestPrizeStyleInventoryKey)
                .observe(this, Observer { value ->
                    inventoryNumberBottomSheet?.text =
                        getStringTemplate(R.string.sa_inventory_number_template, value.toString())
                })
            // Dismisses the sheet first, then offers a dialog. Both choices close
            // ApplyPrizeActivity and this activity through the app's activity manager, and only
            // the positive one also opens MyInventoryActivity.
            viewModel.getMutableLiveData<String>(viewModel.requestApplyPrizeSuccessKey)
                .observe(this, Observer {
                    bottomDialog?.dismiss()
                    val title = getString(R.string.sa_apply_prize_success)
                    val des = getString(R.string.sa_apply_prize_success_tip)
                    val negativeButton = getString(R.string.dialog_close_action)
                    val positiveButton = getString(R.string.dialog_go_to_my_warehouse_action)
                    showDefaultHaveCancelBlockDialog(
                        title, des,
                        negativeButton, positiveButton,
                        cancelBlock = {
                            ActivityManagerUtil.appManager.finishActivity(ApplyPrizeActivity::class.java)
                            ActivityManagerUtil.appManager.finishActivity(ApplyPrizeDetailActivity::class.java)
                        }, confirmBlock = {
                            ActivityManagerUtil.appManager.finishActivity(ApplyPrizeActivity::class.java)
                            ActivityManagerUtil.appManager.finishActivity(ApplyPrizeDetailActivity::class.java)
                            startActivity(
                                Intent(this, MyInventoryActivity::class.java).putExtras()
                            )
                        })
                })
        }
    }

    override fun initView() {
        // Starts the detail request; the result reaches the UI through the requestPrizeDetailKey
        // observer, not through a return value.
        haveLoadingViewModel?.requestPrizeDetail(id)
        findViewById<ViewPager2>(R.id.prizeBanner).apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            isUserInputEnabled = true
        }
        findViewById<NestedScrollView>(R.id.prizeDetailScrollView)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                findViewById<ViewPager2>(R.id.prizeBanner).let { banner ->
                    // Title bar fades in as the banner scrolls out of view
                    val ratio = scrollY.toFloat() / banner.height
                    // Example: a 600 px banner at scrollY 450 gives 0.75, which is above 0.7, so
                    // the bar shows the dark arrow and the prize name in pink; at scrollY 300
                    // (0.5) it shows the white arrow and the generic title.
                    if (ratio > 0.7) {
                        activityTabBar.findViewById<ImageView>(R.id.goBackImg)
                            .setBackgroundResource(R.mipmap.left_arrow)
                        activityTabBar.findViewById<TextView>(R.id.centerTitle)
                            .text = prizeDetailBean?.prizeName
                        activityTabBar.findViewById<TextView>(R.id.centerTitle)
                            .setTextColor(getColorForId(R.color.color_FF8EA2))
                    } else {
                        activityTabBar.findViewById<ImageView>(R.id.goBackImg)
                            .setBackgroundResource(R.mipmap.white_left_arrow)
                        activityTabBar.findViewById<TextView>(R.id.centerTitle)
                            .text = getString(R.string.sa_prize_detail)
                        activityTabBar.findViewById<TextView>(R.id.centerTitle)
                            .setTextColor(getColorForId(R.color.color_FFFFFF))
                    }
                    // The ratio also serves as the bar's transparency value, capped at 1; scrollY
                    // 900 on the same 600 px banner gives 1.5, which is passed as 1.
                    if (ratio > 1) setTopBarTransparent(1F) else setTopBarTransparent(ratio)
                }
            })
        findViewById<ViewPager2>(R.id.prizeBanner)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Positions start at zero, so the first image shows as 1 of bannerTotalSize.
                override fun onPageSelected(position: Int) {
                    findViewById<TextView>(R.id.bannerIndex).text =
                        getStringTemplate(R.string.sa_choose_prize_banner_page_template,
                            (position + 1), bannerTotalSize
                        )
                }
            })
        findViewById<ViewPager2>(R.id.prizeBanner).adapter = adapter
        findViewById<QMUIFrameLayout>(R.id.applyBtn)
            .onClick {
                // Each tap builds a new dialog and sheet view, which replace the stored
                // references; the dialog is kept so the apply-success observer can dismiss it.
                bottomDialog = BottomSheetDialog(this).apply {
                    initBottomSheetView()?.let { setContentView(it) }
                    show()
                }
            }
    }

    /**
     * References into the sheet inflated most recently; null until the apply button is first
     * tapped, and reassigned on each initBottomSheetView call.
     */
    private var alreadyChooseBottomSheet: TextView? = null
    private var bottomDialog: BottomSheetDialog? = null
    private var prizeTitleBottomSheet: TextView? = null
    private var choosePrizeImageBottomSheet: ImageView? = null
    private var inventoryNumberBottomSheet: TextView? = null
    private var optionLayoutBottomSheet: QMUIFloatLayout? = null
    private var confirmBtnBottomSheet: QMUIFrameLayout? = null
    private var confirmBtnTextBottomSheet: TextView? = null
    private var viewBottomSheet: View? = null
    /**
     * Binds the fields before anything else, because addOption, setStyleData and the bus observers
     * reach the sheet only through them.
     */
    internal fun initBottomSheetView(): View? {
        val view = View.inflate(this, R.layout.choose_prize_bottom_sheet_layout, null)
        prizeTitleBottomSheet = view.findViewById(R.id.prizeTitle)
        choosePrizeImageBottomSheet = view.findViewById(R.id.choosePrizeImage)
        inventoryNumberBottomSheet = view.findViewById(R.id.inventoryNumber)
        alreadyChooseBottomSheet = view.findViewById(R.id.alreadyChoose)
        optionLayoutBottomSheet = view.findViewById(R.id.optionPrizeLayout)
        confirmBtnBottomSheet = view.findViewById(R.id.confirmBtn)
        confirmBtnTextBottomSheet = view.findViewById(R.id.confirmBtnText)
        // Starts every new sheet with the confirm button disabled, since no option is selected
        // yet.
        LiveDataBus.postBus("isChoosePrize", false)
        confirmBtnBottomSheet?.onClick {
            haveLoadingViewModel?.requestApplyPrize(selectPrizeStyleId, selectIntegralGradeId)
        }
        viewBottomSheet = view
        // Options are built before setStyleData(null), which fills the header with the prize's own
        // name, first image and total inventory.
        addOption()
        setStyleData(null)
        return viewBottomSheet
    }

    /**
     * Creates one button per style and tags it with the style's id so refreshSelect can find it
     * again.
     */
    private fun addOption() {
        optionLayoutBottomSheet?.removeAllViews()
        // Clears old buttons first; nothing is added when there is no option layout.
        if (optionLayoutBottomSheet == null) return

        prizeStyleListBean?.prizeStyleDetailList?.forEachIndexed { _, prizeStyle ->
            val optionBtn = Button(this@ApplyPrizeDetailActivity)
            optionBtn.text = prizeStyle.styleName
            optionBtn.tag = prizeStyle.id
            optionBtn.setPadding(
                getDimen(R.dimen.dp_29).toInt(),
                getDimen(R.dimen.dp_13).toInt(),
                getDimen(R.dimen.dp_29).toInt(),
                getDimen(R.dimen.dp_13).toInt()
            )
            optionBtn.setTextColor(R.color.prize_select_btn_text_color.getStateColorList())
            // Styles with no inventory get a different background and cannot be chosen.
            if (prizeStyle.inventory > 0)
                optionBtn.setBackgroundResource(R.drawable.select_prize_btn_selector) else
                optionBtn.setBackgroundResource(R.drawable.cant_select_prize_bg)
            // Only in-stock buttons get a click handler, so the others stay unselected.
            if (prizeStyle.inventory > 0) optionBtn.onClick {
                selectPrizeStyleId = prizeStyle.id.toString()
                refreshSelect(prizeStyle.id.toString())
            }
            optionLayoutBottomSheet?.addView(optionBtn)
        }
    }

    /**
     * Works as a single-choice toggle. Example with tags 3 and 5 and 3 selected: tapping 5 clears
     * 3, selects 5 and calls setStyleData for 5; tapping 5 again clears it and calls
     * setStyleData(null). The result is posted to enable or disable the confirm button.
     */
    internal fun refreshSelect(btnTag: String) {
        var isChoose = false
        optionLayoutBottomSheet?.let {
            it.children.forEach { childBtn ->
                if (childBtn.tag.toString() == btnTag) {
                    childBtn.isSelected = !childBtn.isSelected
                    if (childBtn.isSelected) setStyleData(btnTag) else setStyleData(null)
                } else childBtn.isSelected = false
                // Once true it stays true, so a later unselected button cannot reset it; it ends
                // true if any button is selected.
                if (!isChoose) isChoose = childBtn.isSelected
            }
            LiveDataBus.postBus("isChoosePrize", isChoose)
        }
    }

    /**
     * Pass a style id to show that style's name, image and chosen label, or pass null (or an id
     * not in the list) to show the prize-level details below.
     */
    internal fun setStyleData(selectId: String?) {
        prizeStyleListBean?.prizeStyleDetailList?.forEachIndexed { _, prizeStyleBean ->
            if (prizeStyleBean.id.toString() == selectId) {
                prizeTitleBottomSheet?.text = prizeStyleBean.styleName
                choosePrizeImageBottomSheet?.loadImage(
                    url = prizeStyleBean.styleImg,
                    placeholder = R.mipmap.apply_prize_list_placeholder
                )
                alreadyChooseBottomSheet?.text =
                    getStringTemplate(R.string.my_already_choose_prize_style_template, prizeStyleBean.styleName)
                // Skips the prize fallback below; the style's inventory comes from the server.
                viewModel?.requestPrizeInventory(prizeStyleBean.id.toString())
                // Returning here leaves the inventory text untouched; this method writes it only
                // in the fallback.
                return
            }
        }
        // No style selected: fall back to the prize's own details
        prizeTitleBottomSheet?.text = prizeDetailBean?.prizeName
        choosePrizeImageBottomSheet?.loadImage(
            url = prizeDetailBean?.prizeImgList?.getOrNull(0).orEmpty(),
            placeholder = R.mipmap.apply_prize_list_placeholder
        )
        inventoryNumberBottomSheet?.text = getStringTemplate(R.string.sa_inventory_number_template,
            prizeDetailBean?.totalInventory.toString()
        )
        alreadyChooseBottomSheet?.text = getString(R.string.sa_choose_prize_style)
    }

    /**
     * Called from the detail observer; fills the banner, texts and web body, then resets the page
     * label to the first image.
     */
    private fun setPrizeDetailBean(value: PrizeListBean?) {
        adapter.setNewData(value?.prizeImgList?.toMutableList())
        findViewById<TextView>(R.id.prizeTitle).text = value?.prizeName
        findViewById<TextView>(R.id.prizeSubTitle).text = value?.introduction
        // The HTML body is wrapped by addHeaderLabel and loaded with no base URL.
        findViewById<SAWebView>(R.id.prizeContentWebView).loadDataWithBaseURL(
            null, value?.particulars?.addHeaderLabel(),
            "text/html", "utf-8", null
        )
        // A null prize or image list counts as 0 images.
        bannerTotalSize = value?.prizeImgList?.size ?: 0
        findViewById<TextView>(R.id.bannerIndex).text =
            getStringTemplate(R.string.sa_choose_prize_banner_page_template,
                1, bannerTotalSize
            )
        // Stored last; the scroll title and the sheet fallback read this field.
        prizeDetailBean = value
    }

}
