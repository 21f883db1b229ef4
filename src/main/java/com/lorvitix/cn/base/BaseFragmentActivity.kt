/*
 * Base activity that wraps each subclass's layout inside a shared shell holding a top bar and a
 * content frame, then runs a fixed setup sequence in onCreate: translucent light status bar,
 * content view, initData, initView, a hidden title bar, then initObservable. The view model and
 * the two views are lazy and built on first use, so subclasses can reach them from any of those
 * hooks. Top-bar helpers look children up through activityTabBar each time rather than caching
 * them. initView and onDestroy keep the activity registered with ActivityManagerUtil for exactly
 * its lifetime.
 */
package com.lorvitix.cn.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.dialog.showLoadingTipDialog
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.layoutHeight
import com.lorvitix.cn.utils.extension.setTextSemibold
import com.lorvitix.cn.utils.extension.statusBarHeight
import com.lorvitix.cn.utils.extension.topMargin

/**
 * 所有Activity的基类
 */
abstract class BaseFragmentActivity<TModel : ViewModel>(private val layoutId: Int, private val modelClass: Class<TModel>? = null) : QMUIFragmentActivity(), BaseView {

    /**
     * Built on first access through a SavedStateViewModelFactory, which gives the model a
     * SavedStateHandle; stays null when no modelClass was passed, so callers must handle null.
     */
    protected val viewModel: TModel? by lazy {
        if (modelClass != null) {
            ViewModelProvider(this, SavedStateViewModelFactory(BaseApp.application, this)).get(modelClass)
        } else {
            null
        }
    }

    /**
     * The loading dialog is shown only when a view model exists; with no modelClass nothing is
     * shown and null is returned.
     */
    protected fun getHaveLoadingViewModel(): TModel? {
        viewModel?.let {
            showLoadingTipDialog()
        }
        return viewModel
    }

    /**
     * Uses the same provider and owner as viewModel, so each model class resolves to one shared
     * instance per activity.
     */
    protected inline fun <reified OModel : ViewModel> getOtherViewModel(): OModel =
            ViewModelProvider(this, SavedStateViewModelFactory(BaseApp.application, this)).get(OModel::class.java)

    private val rootView by lazy { layoutInflater.inflate(R.layout.base_fragment_activity_layout, null, false) }
    private val frameView by lazy { layoutInflater.inflate(layoutId, null, true) }

    override fun getContextViewId(): Int {
        return layoutId
    }

    /**
     * 获取顶部TabBar View
     * @return View
     */
    val activityTabBar: View get() = rootView.findViewById(R.id.topBar)

    /**
     * The subclass layout is placed into root_view before setContentView, and the views exist
     * before initData and initView run. The base call to initTitleBarLayout(false) hides the top
     * bar after initView, so a subclass that wants the bar must override that method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView.findViewById<FrameLayout>(R.id.root_view).addView(frameView)

        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        setContentView(rootView)
        initData(savedInstanceState)
        initView()
        initTitleBarLayout(false)
        initObservable()
    }

    override fun initObservable() {}

    /**
     * When visible, the bar height and the back button's top margin each grow by the status bar
     * height, because the translucent status bar lets content draw beneath it. Each true call adds
     * that height again, so it should run once.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        if (isVisible) {
            activityTabBar.layoutHeight = activityTabBar.layoutHeight + statusBarHeight
            activityTabBar.findViewById<ImageView>(R.id.goBackImg).topMargin += statusBarHeight
            activityTabBar.findViewById<ImageView>(R.id.goBackImg).onClick { onBackPressed() }

            activityTabBar.findViewById<TextView>(R.id.centerTitle).setTextSemibold()
            activityTabBar.findViewById<TextView>(R.id.centerTitle).setTextColor(getColorForId(R.color.color_FF8EA2))
        }
        activityTabBar.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun useQMUISkinLayoutInflaterFactory(): Boolean {
        return false
    }

    /**
     * Finishes directly and skips the superclass back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Clears every constraint on mainContent and pins it to all four edges of parentLayout, so it
     * fills the parent and shows behind a see-through top bar.
     */
    private fun changeConstrainSet() {
        val constrainSet = ConstraintSet()
        constrainSet.clone(rootView.findViewById<ConstraintLayout>(R.id.parentLayout));
        constrainSet.clear(R.id.mainContent)
        constrainSet.connect(R.id.mainContent, ConstraintSet.TOP, R.id.parentLayout, ConstraintSet.TOP);
        constrainSet.connect(R.id.mainContent, ConstraintSet.BOTTOM, R.id.parentLayout, ConstraintSet.BOTTOM);
        constrainSet.connect(R.id.mainContent, ConstraintSet.START, R.id.parentLayout, ConstraintSet.START);
        constrainSet.connect(R.id.mainContent, ConstraintSet.END, R.id.parentLayout, ConstraintSet.END);
        constrainSet.applyTo(rootView.findViewById<ConstraintLayout>(R.id.parentLayout));
    }


    /**
     * 设置 topBar 透明度，调用该方法后直接将 topBar 中原先设置好的分割线删除
     * @param alpha Float = 透明度 0 ~ 1
     */
    fun setTopBarTransparent(alpha: Float) {
        this.rootView.findViewById<View>(R.id.topBar).alpha = alpha
        this.rootView.findViewById<View>(R.id.topBar).findViewById<View>(R.id.dividerLine).visibility = View.GONE
        // Relayout is needed here; with only the alpha change, the content would keep its old
        // constraints.
        changeConstrainSet()
    }

    /**
     * 右上角文本
     */
    fun setTopBarRightTextButtonShow(text: String, @ColorInt textColor: Int? = null, block: (View) -> Unit) {
        this.activityTabBar.findViewById<TextView>(R.id.rightTextButton).visibility = View.VISIBLE
        // With no colour given, the text falls back to R.color.color_FBEBEF.
        this.activityTabBar.findViewById<TextView>(R.id.rightTextButton).setTextColor(textColor ?: getColorForId(R.color.color_FBEBEF))
        this.activityTabBar.findViewById<TextView>(R.id.rightTextButton).text = text
        this.activityTabBar.findViewById<TextView>(R.id.rightTextButton).onClick(block = block)
    }

    /**
     * 右上角图片、按钮
     */
    fun setTopBarRightImageButtonShow(@DrawableRes resId: Int, block: (View) -> Unit) {
        // Also makes the whole bar visible, which showing the text button does not do.
        this.activityTabBar.visibility = View.VISIBLE
        this.activityTabBar.findViewById<ImageView>(R.id.rightImageBtn).visibility = View.VISIBLE
        this.activityTabBar.findViewById<ImageView>(R.id.rightImageBtn).setBackgroundResource(resId)
        this.activityTabBar.findViewById<ImageView>(R.id.rightImageBtn).onClick(block = block)
    }

    /**
     * Overrides must call super, or onDestroy removes an activity that was never added.
     */
    open fun initView() {
        ActivityManagerUtil.appManager.addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManagerUtil.appManager.removeActivity(this)
    }

    override fun getDelegate(): AppCompatDelegate {
        return SkinAppCompatDelegateImpl.get(this, this)
    }
}
