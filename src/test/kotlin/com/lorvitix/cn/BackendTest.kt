package com.lorvitix.cn

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import backend.Backend
import com.google.gson.Gson
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.login.LoginRsp
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Base of the tests that run the app against the backend stand-in: a fresh server per test, the app pointed at it. */
abstract class BackendTest {
    lateinit var backend: Backend
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The app keeps its preferences and session in statics that outlive one test's application: each test starts logged out and clean. */
    @Before
    fun startBackend() {
        SharedPreferencesUtil.removeAll()
        UserInfo.clear()
        // androidx FileProvider keeps each authority's roots in a static cache, and each test has new directories.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        backend = Backend.start()
        System.setProperty("api.baseUrl", backend.baseUrl)
    }

    @After
    fun stopBackend() = backend.stop()

    /** Logs the seeded user in as the app keeps a session: the token and the stored LoginRsp. */
    fun loginSeedUser() {
        UserInfo.token = "seed-token-1"
        UserInfo.userInfo = Gson().fromJson(backend.loginRsp(backend.userById("10001")!!), LoginRsp::class.java)
    }

    /** Runs the main looper until [done] holds (requests run on IO threads and answer on the main thread). */
    fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /** A user's tap: QMUI's onClick drops a tap within 200 ms of the last, so the clock moves on first. */
    open fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun confirmDialog() {
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm))
    }
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Opens screen [A] with [extras], as its callers' Intents do. */
    inline fun <reified A : Activity> open(vararg extras: Pair<String, Any?>): A =
        Robolectric.buildActivity(A::class.java, Intent(app, A::class.java).putExtras(*extras)).setup().get()

    /** The Intent [from] started, checked to name [cls]. */
    fun started(from: Activity, cls: Class<*>): Intent = shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it?.component?.className) }

    /** Builds the screen [from] started, with the Intent it sent, as Android would. */
    fun <A : Activity> follow(from: Activity, cls: Class<A>): A = Robolectric.buildActivity(cls, started(from, cls)).setup().get()
}
