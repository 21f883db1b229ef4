/*
 * Drives the account screens end to end under Robolectric, against a Backend server started for
 * each test. The tests cover e-mail password and phone code sign-in, Alipay, WeChat and Weibo
 * sign-in leading to binding, registration, password reset, logout, account deletion, and error
 * toasts. Every screen opened is recorded in screens: finished ones are destroyed after each tap,
 * and all of them are torn down after the test. Verification codes are read from the server's log
 * by sendCode, so the tests type the exact code the server expects.
 */
package com.lorvitix.cn.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.lorvitix.cn.BackendTest
import com.lorvitix.cn.R
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.ui.TabMainActivity
import com.lorvitix.cn.ui.mine.MineFragment
import com.lorvitix.cn.ui.mine.delete_account.DeleteAccountActivity
import com.lorvitix.cn.ui.mine.delete_account.DeleteAccountSuccessActivity
import com.lorvitix.cn.ui.mine.info.MyInfoActivity
import com.lorvitix.cn.ui.mine.login.LoginActivity
import com.lorvitix.cn.ui.mine.login.bind_account.BindAccountActivity
import com.lorvitix.cn.ui.mine.login.forget_password.ForgetPasswordActivity
import com.lorvitix.cn.ui.mine.login.register.AgreementDetailActivity
import com.lorvitix.cn.ui.mine.login.register.RegisterActivity
import com.lorvitix.cn.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Accounts from the app's screens against the backend stand-in; codes are read from the server's log. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
class AccountJobsTest : BackendTest() {
    /**
     * Controllers of every screen this test built, in the order they were opened.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /**
     * Screens are destroyed newest first, as a back stack would be. runCatching keeps one failing
     * teardown from skipping the rest.
     */
    @After
    fun closeScreens() = screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * A Class-based open that also records the controller; its default Intent carries no extras.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T {
        destroyFinished()
        return Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()
    }
    /** As Android does: a finished screen is destroyed (its bus observers go with it). */
    private fun destroyFinished() = screens.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); screens -= it }
    /**
     * Checks that the next Intent this screen started names T, then builds T from that same Intent
     * so its extras arrive as the app sent them.
     */
    private inline fun <reified T : Activity> Activity.follow(): T =
        shadowOf(this).nextStartedActivity.let { assertEquals(T::class.java.name, it.component!!.className); open(T::class.java, it) }
    /**
     * Asserting enabled first makes a tap on a disabled button fail the test instead of silently
     * doing nothing. Afterwards, any screen the tap finished is destroyed.
     */
    override fun tap(view: View) {
        assertTrue(view.isEnabled)
        super.tap(view)
        destroyFinished()
    }
    private fun Activity.tap(id: Int) = tap(findViewById<View>(id))
    /**
     * Switches to the Mine tab first so MineFragment exists and has a view, then taps the view
     * inside it.
     */
    private fun TabMainActivity.mineTap(id: Int) {
        tap(R.id.tabMine)
        tap(supportFragmentManager.fragments.first { it is MineFragment }.requireView().findViewById<View>(id))
    }
    /**
     * Polls until the latest toast has this text; waitUntil throws after its 5 s timeout.
     */
    private fun toastIs(text: String) = waitUntil { toast() == text }

    /** Taps the screen's send-code button and returns the code the server sent to [target]. */
    private fun Activity.sendCode(target: String): String {
        // Matches a log line such as "code 123456 to 13800000001 ". The target is escaped, and the
        // trailing space keeps a longer target from matching.
        val line = Regex("code (\\d{6}) to ${Regex.escape(target)} ")
        // Counting matches before the tap lets the wait tell a new code from one sent earlier to
        // the same target; last then picks the newest.
        val before = backend.log.count { line.containsMatchIn(it) }
        tap(R.id.sendVerificationCode)
        waitUntil { backend.log.count { line.containsMatchIn(it) } > before }
        return line.find(backend.log.last { line.containsMatchIn(it) })!!.groupValues[1]
    }

    /**
     * Returns clickable spans in text order, so first and last map to the links as they read.
     */
    private fun TextView.spans() = (text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).sortedBy { s.getSpanStart(it) } }

    @Test
    fun loginWithEmailAndPasswordThenPhoneAndCode() {
        val main = open(TabMainActivity::class.java)
        // While logged out, userIcon on the Mine tab opens LoginActivity.
        main.mineTap(R.id.userIcon)
        val login = main.follow<LoginActivity>()
        // In e-mail mode, verificationInput holds the password; 123456 is the seeded user's
        // password here.
        login.type(R.id.accountInput, "demo@lorvitix.example")
        login.type(R.id.verificationInput, "123456")
        login.tap(R.id.loginAction)
        waitUntil { login.isFinishing }
        assertTrue(UserInfo.isLogin())
        assertEquals("10001", UserInfo.userInfo!!.id)
        // After login, the main screen comes back on its home tab.
        assertTrue(main.findViewById<View>(R.id.tabHome).isSelected)

        UserInfo.clear()
        val phone = open(LoginActivity::class.java)
        // Switches the login screen to phone and code.
        phone.tap(R.id.emailOrPhoneLogin)
        phone.type(R.id.accountInput, "13800000001")
        val code = phone.sendCode("13800000001")
        // The countdown shows 59 s right after sending. After 61 s the original text and the
        // enabled state are back.
        assertEquals("59s后重新获取", phone.text(R.id.sendVerificationCode))
        assertFalse(phone.findViewById<View>(R.id.sendVerificationCode).isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("获取验证码", phone.text(R.id.sendVerificationCode))
        assertTrue(phone.findViewById<View>(R.id.sendVerificationCode).isEnabled)
        phone.type(R.id.verificationInput, code)
        phone.tap(R.id.loginAction)
        waitUntil { phone.isFinishing }
        assertEquals("13800000001", UserInfo.userInfo!!.phone)
        assertTrue(UserInfo.isLogin())
    }

    @Test
    fun unboundAlipayOrWechatSignInOffersBinding() {
        open(TabMainActivity::class.java)
        val alipay = open(LoginActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // the SDK refuses a start within 3 s of boot time
        alipay.tap(R.id.loginZhifubao)
        // without an Alipay app the served SDK opens its web sign-in; a second tap within 3 s it refuses with no data
        assertEquals("com.alipay.sdk.app.H5OpenAuthActivity", shadowOf(alipay).nextStartedActivity.component!!.className)
        alipay.tap(R.id.loginZhifubao)
        // the SDK's answer once the user has agreed
        alipay.viewModel!!.openAuthTask.onResult(9000, "", Bundle().apply { putString("auth_code", "ali-code-3") })
        // An unbound Alipay account gets a dialog offering to bind, once the server has seen the
        // auth code.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(backend.log.any { it.startsWith("POST api/login/alipayLogin") && "ali-code-3" in it })
        val tip = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_default_content)
        // The tip holds two clickable links, and the movement method makes them respond to taps.
        assertEquals(2, tip.spans().size)
        assertTrue(tip.movementMethod != null)
        confirmDialog()
        alipay.follow<BindAccountActivity>()
        // Confirming closes the login screen and opens binding, and the user stays logged out.
        assertTrue(alipay.isFinishing)
        assertFalse(UserInfo.isLogin())

        val wechat = open(LoginActivity::class.java)
        wechat.tap(R.id.loginWeixin)
        // WeChat answers through WXEntryActivity, as the WeChat app would after the user agrees
        val wx = open(WXEntryActivity::class.java)
        // errCode 0 is WeChat's success code; the entry screen finishes after handing the code on.
        wx.onResp(SendAuth.Resp().apply { errCode = 0; code = "wx-code-7" })
        assertTrue(wx.isFinishing)
        // The bind dialog comes up over the waiting login screen, and that screen starts binding
        // once the dialog is confirmed.
        confirmDialog()
        assertTrue(backend.log.any { it.startsWith("POST api/login/wxLogin") && "wx-code-7" in it })
        wechat.follow<BindAccountActivity>()
    }

    @Test
    fun registerByPhoneWithCodeAndAgreement() {
        val login = open(LoginActivity::class.java)
        login.tap(R.id.goToRegister)
        val register = login.follow<RegisterActivity>()
        register.type(R.id.accountInput, "13900000003")
        register.type(R.id.verificationInput, register.sendCode("13900000003"))
        // Registration is refused while the agreement box is unchecked, with a toast naming both
        // documents.
        register.tap(R.id.registerAction)
        toastIs("请先阅读并同意《使用条款》和《隐私保护》")

        val agreement = register.findViewById<TextView>(R.id.readAndAcceptAgreement)
        // The last link opens a sheet titled 隐私保护; its done button then opens the full document
        // screen.
        agreement.spans().last().onClick(agreement)
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("隐私保护", sheet.findViewById<TextView>(R.id.agreementTitle).text.toString())
        tap(sheet.findViewById(R.id.btnDone))
        val detail = register.follow<AgreementDetailActivity>()
        assertEquals("隐私保护", detail.text(R.id.centerTitle))

        // Once the agreement is checked, the same code registers the phone and logs in.
        register.tap(R.id.ivAcceptAgreement)
        register.tap(R.id.registerAction)
        waitUntil { register.isFinishing }
        assertTrue(UserInfo.isLogin())
        assertEquals("13900000003", UserInfo.userInfo!!.phone)
        // The new user is also checked in the server's users table, not only in the app's session.
        assertTrue(backend.table("users").any { it.asJsonObject.get("phone").asString == "13900000003" })
    }

    @Test
    fun bindPhoneAfterUnboundWeiboSignIn() {
        val main = open(TabMainActivity::class.java)
        val login = open(LoginActivity::class.java)
        // An unbound Weibo account gets the same bind dialog.
        login.tap(R.id.loginWeibo)
        confirmDialog()
        val bind = login.follow<BindAccountActivity>()
        // to e-mail and back: phone mode still has no password to enter
        bind.tap(R.id.emailRegisterBtn)
        bind.tap(R.id.phoneRegisterBtn)
        bind.type(R.id.accountInput, "13900000004")
        val code = bind.sendCode("13900000004")
        assertEquals("59s后重新获取", bind.text(R.id.sendVerificationCode))
        bind.type(R.id.verificationInput, code)
        bind.tap(R.id.ivAcceptAgreement)
        bind.tap(R.id.registerAction)
        waitUntil { bind.isFinishing }
        assertTrue(UserInfo.isLogin())
        assertEquals("13900000004", UserInfo.userInfo!!.phone)
        // Binding finishes only its own screen; the main screen stays open.
        assertFalse(main.isFinishing)

        UserInfo.clear()
        val again = open(LoginActivity::class.java)
        // Once bound, Weibo sign-in logs straight into the phone account with no dialog.
        again.tap(R.id.loginWeibo)
        waitUntil { again.isFinishing }
        assertEquals("13900000004", UserInfo.userInfo!!.phone)
    }

    @Test
    fun resetPasswordWithEmailCode() {
        val login = open(LoginActivity::class.java)
        login.tap(R.id.forgetPassword)
        val forget = login.follow<ForgetPasswordActivity>()
        forget.type(R.id.accountInput, "demo@lorvitix.example")
        // E-mail codes come from the same server log as phone codes.
        forget.type(R.id.verificationInput, forget.sendCode("demo@lorvitix.example"))
        forget.type(R.id.newPasswordInput, "654321")
        forget.tap(R.id.resetAction)
        waitUntil { forget.isFinishing }
        // The login screen behind stays open and is used next.
        toastIs("修改成功")

        login.type(R.id.accountInput, "demo@lorvitix.example")
        login.type(R.id.verificationInput, "123456")
        login.tap(R.id.loginAction)
        // The old password 123456 now fails, and the new one logs in as the same user, 10001.
        toastIs("密码错误")
        login.type(R.id.verificationInput, "654321")
        login.tap(R.id.loginAction)
        waitUntil { login.isFinishing }
        assertEquals("10001", UserInfo.userInfo!!.id)
    }

    /**
     * Logs the seeded user in, then opens MyInfoActivity through the Mine tab's rightImage. It
     * returns the main screen too, so tests can go on from there.
     */
    private fun myInfo(): Pair<TabMainActivity, MyInfoActivity> {
        loginSeedUser()
        val main = open(TabMainActivity::class.java)
        main.mineTap(R.id.rightImage)
        return main to main.follow()
    }

    @Test
    fun logoutThenDeleteAccountWithReasons() {
        val (main, out) = myInfo()
        out.tap(R.id.quitLoginBtn)
        waitUntil { out.isFinishing }
        assertFalse(UserInfo.isLogin())
        // Logout also ends the session on the server, not only in the app.
        assertFalse(backend.sessions.containsKey("seed-token-1"))
        // After logout, the main screen opens login.
        val login = main.follow<LoginActivity>()
        login.type(R.id.accountInput, "demo@lorvitix.example")
        login.type(R.id.verificationInput, "123456")
        login.tap(R.id.loginAction)
        waitUntil { login.isFinishing }

        main.mineTap(R.id.rightImage)
        val info = main.follow<MyInfoActivity>()
        info.tap(R.id.deleteAccountBtn)
        val delete = info.follow<DeleteAccountActivity>()
        // Deletion stays disabled until a reason is chosen.
        assertFalse(delete.findViewById<View>(R.id.confirmDeleteAccountAction).isEnabled)
        delete.tap(R.id.deleteReason2)
        delete.tap(R.id.deleteReasonOthers)
        // The counter reads 6/200 because the text counts its two spaces, while the server log
        // shows the detail trimmed.
        delete.type(R.id.othersReasonInput, " 换手机了 ")
        assertEquals("6/200", delete.text(R.id.inputLengthListenerView))
        delete.tap(R.id.confirmDeleteAccountAction)
        confirmDialog()
        waitUntil { UserInfo.userInfo == null }
        main.follow<DeleteAccountSuccessActivity>()
        assertTrue(delete.isFinishing)
        // deleteReason2 is sent as 2 and deleteReasonOthers as 0.
        assertTrue("account 10001 deleted, reasons [2, 0], detail 换手机了" in backend.log)
        assertNull(backend.userById("10001"))
    }

    @Test
    fun codesAreCheckedAndErrorsReachTheScreen() {
        val login = open(LoginActivity::class.java)
        // The login button starts disabled before anything is typed.
        assertFalse(login.findViewById<View>(R.id.loginAction).isEnabled)
        login.type(R.id.accountInput, "demo@lorvitix.example")
        // A 5-character password gets the length toast.
        login.type(R.id.verificationInput, "12345")
        login.tap(R.id.loginAction)
        toastIs("密码长度不能少于6位")
        // An e-mail with no account gets 该邮箱未注册.
        login.type(R.id.accountInput, "nobody@lorvitix.example")
        login.type(R.id.verificationInput, "123456")
        login.tap(R.id.loginAction)
        toastIs("该邮箱未注册")

        login.tap(R.id.emailOrPhoneLogin)
        login.type(R.id.accountInput, "13800000001")
        val code = login.sendCode("13800000001")
        // A wrong code is refused and leaves the user logged out; the right code then works.
        login.type(R.id.verificationInput, "000000")
        login.tap(R.id.loginAction)
        toastIs("验证码错误")
        assertFalse(UserInfo.isLogin())
        login.type(R.id.verificationInput, code)
        login.tap(R.id.loginAction)
        waitUntil { login.isFinishing }

        UserInfo.clear()
        val again = open(LoginActivity::class.java)
        again.tap(R.id.emailOrPhoneLogin)
        again.type(R.id.accountInput, "13800000001")
        // A code already used for one login is refused the second time.
        again.type(R.id.verificationInput, code)
        again.tap(R.id.loginAction)
        toastIs("验证码错误")

        val register = open(RegisterActivity::class.java)
        register.type(R.id.accountInput, "13800000001")
        // Registering a phone that already has an account fails, even with a valid code.
        register.type(R.id.verificationInput, register.sendCode("13800000001"))
        register.tap(R.id.ivAcceptAgreement)
        register.tap(R.id.registerAction)
        toastIs("该手机号已注册")
        assertFalse(UserInfo.isLogin())
    }
}
