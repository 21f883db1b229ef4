/*
 * Builds the points screen: a custom top bar with back and help actions, a five-column grid of
 * points tiers, links to the detail and mileage screens, and a prompt to fill in aliPayName.
 * initObservable registers an observer on the view model's list LiveData, and each onResume asks
 * the view model to reload that list, so the grid refreshes after returning from another screen.
 * The adapter's currentIntegral is shared: it drives the scroll position here and decides what a
 * tap does in IntegralAdapterItemClickListener. The mileage group's visibility comes from a lazy
 * flag that is read once in initView.
 */
package com.lorvitix.cn.ui.mine.sa_integral

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.integral.IntegralListBean
import com.lorvitix.cn.ui.mine.sa_integral.detail.IntegralDetailActivity
import com.lorvitix.cn.ui.mine.sa_integral.mileage.MileageActivity
import com.lorvitix.cn.ui.mine.setting.BindAliPayNameActivity
import com.lorvitix.cn.ui.mine.using_help.UsingHelpActivity
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.getStatusBarHeight
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.layoutHeight
import com.lorvitix.cn.utils.extension.setTextSemibold
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil

import skin.support.content.res.SkinCompatResources

class IntegralActivity : BaseActivity<SaIntegralViewModel>(R.layout.activity_integral, SaIntegralViewModel::class.java) {
    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes false to super whatever isVisible is, so the base title bar stays hidden and
        // integralTopBar stands in for it.
        super.initTitleBarLayout(false)
        findViewById<View>(R.id.integralTopBar).apply {
            // The bar height is the 45dp bar plus the status bar height, so the bar's content sits
            // below the status bar.
            layoutHeight = getDimen(R.dimen.dp_45).toInt() + getStatusBarHeight()
            val centerTitle = findViewById<TextView>(R.id.centerTitle)
            // 设置标题
            centerTitle.text = getString(R.string.my_sa_integral)
            centerTitle.setTextSemibold()
            // Colors come through SkinCompatResources, so they follow the active skin and not a
            // fixed resource value.
            centerTitle.setTextColor(SkinCompatResources.getColor(this@IntegralActivity, R.color.sa_integral_top_bar_title_text_btn_color))
            // 点击左侧返回
            findViewById<ImageView>(R.id.goBackImg).onClick {
                onBackPressed()
            }
            findViewById<TextView>(R.id.rightTextButton).run {
                visibility = View.VISIBLE
                text = getString(R.string.sa_help)
                setTextColor(SkinCompatResources.getColor(this@IntegralActivity, R.color.sa_integral_top_bar_right_text_btn_color))
                onClick {
                    startActivity(Intent(this@IntegralActivity, UsingHelpActivity::class.java).putExtras())
                }
            }
        }
    }

    // 判断等级里程功能是否开启
    private val functionEnabled by lazy { mileageFunctionEnabled() }

    // 初始化Adapter
    val adapter by lazy {
        // Passing this adapter into the listener lets the listener read data and currentIntegral
        // from it. Because the property is lazy, the adapter is first built when initView assigns
        // it to the RecyclerView.
        SaIntegralListAdapter(R.layout.sa_integral_list_item_layout).apply {
            setOnItemClickListener(IntegralAdapterItemClickListener(this, this@IntegralActivity))
        }
    }


    // 初始化livedata
    override fun initObservable() {
        // viewModel is nullable. When it is null, no observer is registered and the list is never
        // filled.
        viewModel?.apply {
            // 获取积分列表
            getMutableLiveData<IntegralListBean>(requestIntegralListKey).observe(this@IntegralActivity, IntegralListObserver(this, this@IntegralActivity))
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel?.apply {
            // Reloading on every resume picks up changes made on the apply, detail or mileage
            // screens.
            this.requestIntegralList()
            // currentIntegral is used as a position. For example, a value of 3 scrolls to index 2,
            // and a value of 0 or less skips the scroll. It uses whatever value the adapter holds
            // when this line runs.
            if (adapter.currentIntegral > 0) {
                findViewById<RecyclerView>(R.id.saIntegralRecyclerView).scrollToPosition(adapter.currentIntegral - 1)
            }
        }
    }

    override fun initView() {
        // functionEnabled is computed once on its first read, so a change while this activity
        // lives does not update the group.
        findViewById<Group>(R.id.mileageGroup).visibility = if (functionEnabled) View.VISIBLE else View.GONE
        // 刷新布局，防止因为隐藏不更新
        findViewById<Group>(R.id.mileageGroup).requestLayout()
        // 等级头部
        findViewById<TextView>(R.id.levelTitle).text = getString(R.string.sa_level_title_low)
        findViewById<RecyclerView>(R.id.saIntegralRecyclerView).run {
            // Uses five columns that scroll vertically.
            layoutManager = GridLayoutManager(this@IntegralActivity, 5, LinearLayoutManager.VERTICAL, false)
            adapter = this@IntegralActivity.adapter
        }

        findViewById<TextView>(R.id.goToIntegralDetail).onClick {
            startActivity(Intent(this@IntegralActivity, IntegralDetailActivity::class.java).putExtras())
        }
        findViewById<ImageView>(R.id.levelImg).onClick {
            startActivity(Intent(this@IntegralActivity, MileageActivity::class.java).putExtras())
        }
        // The flag defaults to true. A stored null also becomes true through the elvis operator,
        // so the prompt shows until the user opts out.
        val showDialog = SharedPreferencesUtil.getValue("IS_POP_BIND_ALIPAY_NAME_DIALOG", true) as Boolean? ?: true

        // 弹出未填写支付宝真实姓名的弹窗
        // 空点击用于消费弹窗区域的点击事件
        findViewById<FrameLayout>(R.id.bindAlipayDialog).onClick { }
        // Shows only when there is no aliPayName (a null userInfo counts as empty) and the flag is
        // still true. The button listeners are attached only in this branch.
        if (UserInfo.userInfo?.aliPayName.isNullOrEmpty() && showDialog) {
            findViewById<FrameLayout>(R.id.bindAlipayDialog).visibility = View.VISIBLE
            findViewById<AppCompatButton>(R.id.dialog_default_cancel_action).onClick {
                findViewById<FrameLayout>(R.id.bindAlipayDialog).visibility = View.GONE
                // Stores the inverse of the checkbox: ticking checkedTips saves false, so the
                // prompt is skipped on later visits. Leaving it unticked keeps the prompt showing.
                SharedPreferencesUtil.putValue("IS_POP_BIND_ALIPAY_NAME_DIALOG", !findViewById<CheckBox>(R.id.checkedTips).isChecked)
            }
            findViewById<AppCompatButton>(R.id.dialog_default_confirm_button).onClick {
                findViewById<FrameLayout>(R.id.bindAlipayDialog).visibility = View.GONE
                SharedPreferencesUtil.putValue("IS_POP_BIND_ALIPAY_NAME_DIALOG", !findViewById<CheckBox>(R.id.checkedTips).isChecked)
                // Saves the same choice as cancel, then opens the bind screen.
                startActivity(Intent(this@IntegralActivity, BindAliPayNameActivity::class.java).putExtras())
            }
        }

    }


}
