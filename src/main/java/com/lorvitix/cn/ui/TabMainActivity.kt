/*
 * Runs the app's main screen: five bottom tabs, each a text label with an icon, drive a ViewPager2
 * of fragments, and swiping is turned off so only taps change pages. initView starts the SDK
 * registrations and server requests through the view model, hides tabs using cached feature flags
 * and sets up the pager. initObservable then handles the results: it saves the new feature flags,
 * may show a birthday card or a points dialog, and reacts to bus events for logout, account
 * deletion and returning home. fragmentList, labelTab and imgTab use the same index order, so a
 * tab's index is also its page position.
 */
package com.lorvitix.cn.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.TimeUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorvitix.cn.R
import com.lorvitix.cn.base.ActivityManagerUtil
import com.lorvitix.cn.base.BaseFragmentActivity
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.home.FunctionConfigurationBean
import com.lorvitix.cn.model.user.UserBirthdayBean
import com.lorvitix.cn.ui.home.BirthDayCardActivity
import com.lorvitix.cn.ui.home.HomeFragment
import com.lorvitix.cn.ui.mine.MineFragment
import com.lorvitix.cn.ui.mine.delete_account.DeleteAccountSuccessActivity
import com.lorvitix.cn.ui.mine.login.LoginActivity
import com.lorvitix.cn.ui.mine.login.register.RegisterActivity
import com.lorvitix.cn.ui.news.NewsFragment
import com.lorvitix.cn.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.cn.ui.photo.photo_list.PhotoListFragment
import com.lorvitix.cn.ui.store.choose_city.loadAreaList
import com.lorvitix.cn.ui.store.tab.StoreFragment
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements View.OnClickListener so that all five tab labels share the one onClick.
 */
class TabMainActivity :
    BaseFragmentActivity<TabMainViewModel>(R.layout.activity_tab_main, TabMainViewModel::class.java),
    View.OnClickListener {

    /**
     * Built lazily and kept for the activity's life. onPageSelected reads it by position, so its
     * order has to match labelTab and imgTab.
     */
    val fragmentList: List<Fragment> by lazy { createFragmentList() }

    /**
     * 五个标签页的 Fragment，顺序与 labelTab、imgTab 相同：首页、资讯、门店、相册、我的。
     * The photo tab gets an empty category id, which asks for the zones of every category.
     */
    private fun createFragmentList(): List<Fragment> = listOf(
        HomeFragment(),
        NewsFragment(),
        StoreFragment(),
        PhotoListFragment.newInstance(""),
        MineFragment()
    )

    /**
     * The views are looked up on first use, so the first access has to come after the layout is
     * set. Indices 1 to 3 can be hidden by openOrCloseFunction.
     */
    private val labelTab by lazy {
        arrayOf(
            findViewById<TextView>(R.id.tabHome),
            findViewById<TextView>(R.id.tabNews),
            findViewById<TextView>(R.id.tabStore),
            findViewById<TextView>(R.id.tabPhoto),
            findViewById<TextView>(R.id.tabMine)
        )
    }

    /**
     * Holds the icons that match labelTab by index; selectTab and openOrCloseFunction update each
     * icon together with its label.
     */
    private val imgTab by lazy {
        arrayOf(
            findViewById<ImageView>(R.id.tabHomeImage),
            findViewById<ImageView>(R.id.tabNewsImage),
            findViewById<ImageView>(R.id.tabStoreImage),
            findViewById<ImageView>(R.id.tabPhotoImage),
            findViewById<ImageView>(R.id.tabMineImage)
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        viewModel?.requestCosParam()

        // Runs on the IO dispatcher so that loading the area list stays off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            loadAreaList(this@TabMainActivity)
        }
    }

    override fun initObservable() {
        // Clears the stored user, then closes every other activity except this one, then opens
        // login on top of it.
        LiveEventBus.get("LOG_OUT", String::class.java).observe(this, Observer {
            UserInfo.clear()
            ActivityManagerUtil.appManager.finishAllExcept(TabMainActivity::class.java)
            startActivity(Intent(this, LoginActivity::class.java).putExtras())
        })
        // Follows the same steps as logout but opens the account-deleted screen.
        LiveEventBus.get("DELETE_ACCOUNT", String::class.java).observe(this, Observer {
            UserInfo.clear()
            ActivityManagerUtil.appManager.finishAllExcept(TabMainActivity::class.java)
            startActivity(Intent(this, DeleteAccountSuccessActivity::class.java).putExtras())
        })
        LiveEventBus.get("gotoPrimaryPage", String::class.java).observe(this, Observer {
            selectTab(findViewById(R.id.tabHome))
        })
        viewModel?.run {
            getMutableLiveData<UserBirthdayBean>(requestBirthDayKey).observe(this@TabMainActivity) {
                // Returns early on any day that is not the user's birthday.
                if (!it.ifTodayBirthday) {
                    return@observe
                }

                // The card is shown again only when the stored time for this user is from an earlier year
                val cacheHashMap =
                    SharedPreferencesUtil.getHashMapData<Long>(
                        "CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG",
                        Long::class.java
                    )

                if (cacheHashMap != null) {
                    // The birthday is only requested when UserInfo.userInfo was non-null in
                    // initView, and this line relies on that.
                    val saveTime = cacheHashMap.get(UserInfo.userInfo!!.id)
                    if (saveTime == null) {
                        startActivity(
                            Intent(this@TabMainActivity, BirthDayCardActivity::class.java)
                                .putExtras("qrcodeContent" to it.qrCodeUrl)
                        )
                    } else {
                        val saveYear =
                            TimeUtils.millis2String(saveTime, "yyyy").toInt()
                        val currentYear =
                            TimeUtils.millis2String(TimeUtils.getNowMills(), "yyyy")
                                .toInt()
                        // Years are compared as numbers. A time saved in the previous year gives 1
                        // and shows the card, and one saved this year gives 0, so nothing is
                        // shown.
                        if (currentYear - saveYear >= 1) {
                            startActivity(
                                Intent(this@TabMainActivity, BirthDayCardActivity::class.java)
                                    .putExtras("qrcodeContent" to it.qrCodeUrl)
                            )
                        }
                    }
                }

                // When no map is stored yet, an empty one is saved and the card is shown.
                if (cacheHashMap == null) {
                    SharedPreferencesUtil.putHashMapData(
                        "CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG",
                        HashMap<String, Long>()
                    )

                    startActivity(
                        Intent(this@TabMainActivity, BirthDayCardActivity::class.java)
                            .putExtras("qrcodeContent" to it.qrCodeUrl)
                    )
                }
            }
            getMutableLiveData<List<FunctionConfigurationBean>>(functionConfigurationKey).observe(
                this@TabMainActivity
            ) {
                // Turns the server list into a map from key to enabled. If a key appears twice,
                // the later entry wins.
                val functionEnabled = HashMap<String, Boolean>()
                it.forEach { bean ->
                    functionEnabled[bean.functionKey] = bean.ifEnable
                }
                // Saved so that the next launch can hide or show tabs in initView before the
                // server replies.
                SharedPreferencesUtil.putHashMapData("APP_CONFIGURATION_KEY", functionEnabled)
                openOrCloseFunction(functionEnabled)
            }
            // PopIntegralDialogObserver handles the points result.
            getMutableLiveData<PopIntegralBean>(popIntegralDialogKey).observe(
                this@TabMainActivity,
                PopIntegralDialogObserver(this@TabMainActivity)
            )
        }
    }

    override fun initView() {
        super.initView()
        viewModel?.run {
            registerToWeChat()
            createQQApi()
            registerToWeiBo()
            getFunctionConfiguration()
            // The birthday and points requests are only made for a logged-in user.
            if (UserInfo.userInfo != null) {
                getUserBirthDay()
                getIntegral()
            }
        }

        // Cached flags are applied at once. If nothing is cached, the map is empty and the news,
        // store and photo tabs stay hidden until the configuration arrives.
        val functionEnabled = SharedPreferencesUtil
            .getHashMapData<Boolean>("APP_CONFIGURATION_KEY", Boolean::class.java)
            ?: HashMap<String, Boolean>()
        openOrCloseFunction(functionEnabled)

        findViewById<ViewPager2>(R.id.fragmentViewPager).run {
            // A limit equal to the five pages keeps every page alive once it has been created.
            offscreenPageLimit = fragmentList.size
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // Swiping is turned off, so selectTab is the only way to change pages.
            isUserInputEnabled = false
            adapter = TabMainPagerAdapter(this@TabMainActivity, this@TabMainActivity)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    try {
                        supportFragmentManager.beginTransaction().run {
                            // Raises the chosen page's fragment to RESUMED.
                            // commitAllowingStateLoss lets this commit run even after the state
                            // has been saved, and any exception is printed instead of thrown.
                            setMaxLifecycle(fragmentList[position], Lifecycle.State.RESUMED)
                            commitAllowingStateLoss()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }

        // When the launch intent asks for it, registration opens on top of the main screen.
        if (intent.get<Boolean?>("gotoRegisterActivity") == true) {
            startActivity(Intent(this, RegisterActivity::class.java).putExtras())
        }
        // The home tab is selected first and its page is shown without animation.
        selectTab(findViewById(R.id.tabHome))

        findViewById<TextView>(R.id.tabHome).setOnClickListener(this)
        findViewById<TextView>(R.id.tabNews).setOnClickListener(this)
        findViewById<TextView>(R.id.tabStore).setOnClickListener(this)
        findViewById<TextView>(R.id.tabPhoto).setOnClickListener(this)
        findViewById<TextView>(R.id.tabMine).setOnClickListener(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Opens the news detail only for a non-empty informationId and passes it as "id".
        intent.get<String>("informationId")?.run {
            if (length > 0) {
                startActivity(
                    Intent(this@TabMainActivity, NewsDetailExcellentCommentActivity::class.java)
                        .putExtras("id" to this)
                )
            }
        }
    }

    /**
     * Finds the matching label by view id and uses its index as the page. For example, tapping
     * tabStore matches index 2 and jumps straight to the store fragment. Each label and its icon
     * get the same selected state.
     */
    private fun selectTab(selectTab: TextView) {
        labelTab.forEachIndexed { index, textView ->
            textView.isSelected = (textView.id == selectTab.id).also {
                if (it) {
                    findViewById<ViewPager2>(R.id.fragmentViewPager).setCurrentItem(index, false)
                }
            }
            imgTab[index].isSelected = textView.id == selectTab.id
        }
    }

    override fun onClick(v: View?) {
        // Only the tab TextViews have this listener, so the type check passes each tapped label on
        // to selectTab.
        if (v is TextView) {
            selectTab(v)
        }
    }

    /**
     * A missing key counts the same as false and gives GONE. The home and mine tabs at indices 0
     * and 4 are never hidden here.
     */
    private fun openOrCloseFunction(functionEnabled: HashMap<String, Boolean>) {
        val informationFunction = if (functionEnabled["information_key"] == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val shopFunction = if (functionEnabled["shop_key"] == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val photoFunction = if (functionEnabled["photo_album_key"] == true) {
            View.VISIBLE
        } else {
            View.GONE
        }

        labelTab[1].visibility = informationFunction
        imgTab[1].visibility = informationFunction

        labelTab[2].visibility = shopFunction
        imgTab[2].visibility = shopFunction

        labelTab[3].visibility = photoFunction
        imgTab[3].visibility = photoFunction
    }
}
