/*
 * Sets up app-wide services when the process starts: `onCreate` stores the application context in
 * a static field, opens the "LorviTix" preferences store, then sets up the event bus, swipe-back,
 * leak checking, toasts, HTTP settings, dialog style and the skin engine, in that order. Push and
 * map setup are separate methods that only run when some caller invokes them. The companion object
 * holds process-wide handles that other code reads: the application, which only this class can
 * write, and nullable WeChat and QQ API objects.
 */
package com.lorvitix.cn

import android.app.Application
import android.text.TextUtils
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import com.baidu.mapapi.SDKInitializer
import com.hjq.toast.ToastUtils
import com.kongzue.dialog.util.DialogSettings
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.net.RxHttpConfiguration
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.skin.CustomSkinSDCardLoader
import com.lorvitix.cn.skin.SASkinViewInflater
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.Tencent
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rxhttp.await
import rxhttp.wrapper.param.RxHttp
import skin.support.SkinCompatManager
import skin.support.app.SkinAppCompatViewInflater
import skin.support.constraint.app.SkinConstraintViewInflater
import skin.support.design.app.SkinMaterialViewInflater

class BaseApp : Application(){

    companion object {

        /**
         * Reading this before `initContext` has run in `onCreate` throws
         * `UninitializedPropertyAccessException`.
         */
        lateinit var application: Application
            private set
        /**
         * Stays null until other code assigns it, so readers must check for null.
         */
        var wxApi: IWXAPI? = null
        var tencentApi: Tencent? = null
    }

    override fun onCreate() {
        super.onCreate()
        // Must come first, because the next line and `initBaidu` both read `application`.
        initContext()
        SharedPreferencesUtil.getInstance(application,"LorviTix")
        LiveDataBus.initLiveDataBus()                   //初始化LiveDataBus
        QMUISwipeBackActivityManager.init(this)         //活动滑动返回
        // LeakCanary keeps one RefWatcher per process; a second install (a second Application in one process) throws
        if (LeakCanary.installedRefWatcher() === RefWatcher.DISABLED)
        // With no braces, the `if` guards only this install call, and every line after it runs
        // either way.
        LeakCanary.install(this)                        //LeakCanary内存泄漏检查工具
        ToastUtils.init(this)                           //Toast工具类
        RxHttpConfiguration.init()                      //RxHttp配置
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS
        //换肤功能
        SkinCompatManager.withoutActivity(this)                         // 基础控件换肤初始化
            .addInflater(SkinAppCompatViewInflater())                   // 基础控件换肤初始化
            .addInflater(SkinMaterialViewInflater())                    // material design 控件换肤初始化[可选]
            .addInflater(SkinConstraintViewInflater())                  // ConstraintLayout 控件换肤初始化[可选]
            .addInflater(SASkinViewInflater())                          //自定义控件换肤初始化
            .addStrategy(CustomSkinSDCardLoader())                      // 自定义加载策略，指定SDCard路径[可选]
            .setSkinStatusBarColorEnable(false)                         // 关闭状态栏换肤，默认打开[可选]
            .setSkinWindowBackgroundEnable(false)                       // 关闭windowBackground换肤，默认打开[可选]
            .loadSkin()
    }

    private fun initContext(){
        application = applicationContext as Application
    }



    /**
     * 初始化极光推送
     */
    fun initJPush(){
        // Debug mode is switched on before `init`, so it covers the SDK's own start-up.
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)  		// 初始化 JPush
        JPushInterface.setSmartPushEnable(this,false)       //关闭智能推送
        // 是否打开地理围栏功能（即 lbs，基于位置的服务），默认打开。如果关闭，将不再支持地理围栏功能。
        JPushInterface.setGeofenceEnable(this,false)
        // 关闭通知栏合并
        JPushInterface.setLinkMergeEnable(this,false)
        //关闭极光推送自启动
        JCollectionAuth.enableAutoWakeup(this, false)
        JCollectionAuth.enableAppTerminate(this, false)
    }

    /**
     * 百度地图
     */
    fun initBaidu(){
        // Uses the companion's `application`, so it must only be called after `onCreate` has run.
        SDKInitializer.initialize(application)
    }

    // 将指定消息标记为已读
    fun readMessageWithId(id: String){
        // Fire-and-forget: the caller gets no result, and the coroutine is tied to no screen's
        // lifecycle. A failed request (offline, or an error answer) is only printed.
        GlobalScope.launch(CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
            RxHttp.postJson("api/message/setRead")
                .add("id", id)
                .add("ifAll", false)
                .await(object : ResponseParser<String>() {})
        }
    }




    // 需要在另开线程使用该方法
    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/${pid}/cmdline"))
            var processName: String = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            // Runs on both the return path and the error path, so the file handle is closed either
            // way.
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        return null
    }
}
