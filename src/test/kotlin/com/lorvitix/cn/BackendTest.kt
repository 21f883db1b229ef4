package com.lorvitix.cn

import android.os.Looper
import backend.Backend
import com.google.gson.Gson
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.login.LoginRsp
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/** Base of the tests that run the app against the backend stand-in: a fresh server per test, the app pointed at it. */
abstract class BackendTest {
    lateinit var backend: Backend

    @Before
    fun startBackend() {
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
}
