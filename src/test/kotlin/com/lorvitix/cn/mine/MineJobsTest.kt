/*
 * Checks the mine tab and the profile screens by tapping through them with Robolectric and
 * comparing the views with the backend's user record. mineTab opens the main screen and stores it
 * in tab. Later calls depend on that order, because started Intents are read from tab. opened
 * builds the screen that another screen started, using the Intent it sent, so each editor is
 * reached the way a tap reaches it. Most edits are confirmed twice: by waiting for the editor to
 * finish and by reading the changed field from seedUser. codeSentTo reads verification codes from
 * the backend log.
 */
package com.lorvitix.cn.mine

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.lorvitix.cn.BackendTest
import com.lorvitix.cn.R
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.ui.TabMainActivity
import com.lorvitix.cn.ui.mine.about.AboutUsActivity
import com.lorvitix.cn.ui.mine.favorite.MyFavoriteActivity
import com.lorvitix.cn.ui.mine.info.MyInfoActivity
import com.lorvitix.cn.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.cn.ui.mine.login.LoginActivity
import com.lorvitix.cn.ui.mine.message.MyMessageActivity
import com.lorvitix.cn.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.cn.ui.mine.setting.*
import com.lorvitix.cn.ui.mine.theme.ThemeCenterActivity
import com.lorvitix.cn.ui.mine.using_help.UsingHelpActivity
import com.lorvitix.cn.ui.store.choose_city.ChooseAreaActivity
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The mine tab and the profile from the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MineJobsTest : BackendTest() {

    /**
     * A getter, so each read fetches the user again and reflects writes made by the app since the
     * last read.
     */
    private val seedUser get() = backend.userById("10001")!!

    private fun Activity.view(id: Int): View = findViewById(id)
    private fun View.view(id: Int): View = findViewById(id)

    /** Taps the text [s] in [root]; a RecyclerView row is tapped on the row. */
    private fun tapText(root: View, s: String) {
        // found.first() throws when no view carries the text. When no ancestor is a direct
        // RecyclerView child, the text view itself is tapped.
        val found = ArrayList<View>().also { root.findViewsWithText(it, s, View.FIND_VIEWS_WITH_TEXT) }
        tap(generateSequence(found.first()) { it.parent as? View }.firstOrNull { it.parent is RecyclerView } ?: found.first())
    }

    /** Builds the screen this one started, with the Intent it sent. */
    private inline fun <reified T : Activity> Activity.opened(): ActivityController<T> = Robolectric.buildActivity(T::class.java, started(this, T::class.java)).setup()

    /**
     * Expects log lines of the form "code <code> to <target> ...". The spaces around the target
     * keep one address from matching inside another. Taking the last match returns the newest code
     * when the same target received one before.
     */
    private fun codeSentTo(target: String) = backend.log.last { it.startsWith("code ") && it.contains(" to $target ") }.split(" ")[1]

    /**
     * Set only by mineTab; opened and shadowOf(tab) fail if it is read first.
     */
    private lateinit var tab: TabMainActivity

    /** The main screen on its mine tab; returns the tab's view (the store tab has views of the same ids). */
    private fun mineTab(): View {
        tab = open()
        tap(tab.view(R.id.tabMine))
        // Position 4 in fragmentList is the mine tab. The store tab reuses the same view ids, so
        // lookups must start from this view.
        return tab.fragmentList[4].requireView()
    }

    private fun myInfo(): ActivityController<MyInfoActivity> {
        tap(mineTab().view(R.id.rightImage))
        val info = tab.opened<MyInfoActivity>()
        // The VIP id is filled in only once the profile has loaded, so waiting for it keeps later
        // reads from seeing empty fields.
        waitUntil { info.get().text(R.id.myVipId).isNotEmpty() }
        return info
    }

    @Test
    fun mineTabShowsTheUserAndOpensEveryScreen() {
        loginSeedUser()
        backend.addMessage("10001", 1, 2, 1, "积分到账", "您获得了10积分")
        val a = mineTab()
        waitUntil { a.text(R.id.unreadMessageNumber) == "6" } // five seeded unread messages and this one
        assertEquals("小萝", a.text(R.id.userName))
        assertEquals("ID：880010001", a.text(R.id.userId))

        // The dialog's bitmap is decoded with ZXing, so the test checks the encoded number itself
        // and not only the text under it.
        tap(a.view(R.id.vipCode))
        val vip = ShadowDialog.getLatestDialog()
        assertEquals("ID：880010001", vip.findViewById<TextView>(R.id.vipCodeId).text.toString())
        val image = vip.findViewById<ImageView>(R.id.vipCodeImage)
        waitUntil { image.drawable is BitmapDrawable }
        val barcode = (image.drawable as BitmapDrawable).bitmap
        val (w, h) = barcode.width to barcode.height
        val pixels = IntArray(w * h).also { barcode.getPixels(it, 0, w, 0, 0, w, h) }
        assertEquals("880010001", MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, pixels)))).text)
        vip.dismiss()

        tap(a.view(R.id.contactKefuLayout))
        val kefu = ShadowDialog.getLatestDialog()
        assertEquals("如有疑问，请发送邮件至客服邮箱：kefu@lorvitix.cn", kefu.findViewById<TextView>(R.id.dialogDefaultTitle).text.toString())
        // Confirming the contact dialog copies the address to the clipboard, which the next line
        // reads back.
        confirmDialog()
        assertEquals("kefu@lorvitix.cn", (tab.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        mapOf(R.id.rightImage to MyInfoActivity::class, R.id.saIntegral to IntegralActivity::class, R.id.storage to MyInventoryActivity::class,
            R.id.favorite to MyFavoriteActivity::class, R.id.myMessageLayout to MyMessageActivity::class, R.id.themeCenterLayout to ThemeCenterActivity::class,
            R.id.usingHelpLayout to UsingHelpActivity::class, R.id.aboutUsLayout to AboutUsActivity::class
        ).forEach { (id, screen) ->
            tap(a.view(id))
            // nextStartedActivity takes the next queued Intent, so each check sees the Activity
            // this tap started.
            assertEquals(screen.java.name, shadowOf(tab).nextStartedActivity?.component?.className)
        }
        tap(a.view(R.id.userIcon))
        // The seed user is logged in here, so tapping the avatar starts nothing.
        assertNull("the avatar opens login only when logged out", shadowOf(tab).nextStartedActivity)
    }

    @Test
    fun myInfoShowsTheProfileAndThePickersSaveIt() {
        loginSeedUser()
        val a = myInfo().get()
        assertEquals(listOf("小萝", "女", "未填写", "13800000001", "demo@lorvitix.example", "880010001"),
            listOf(R.id.myNickName, R.id.mySexy, R.id.myBirthDay, R.id.myPhone, R.id.myEmail, R.id.myVipId).map { a.text(it) })
        // Only the date prefix is compared; the rest depends on how the registration time is
        // formatted.
        assertTrue(a.text(R.id.myRegisterTime).startsWith("2020-09-1"))

        tap(a.view(R.id.mySexyLayout))
        // Item 0 is 男, which the backend stores as sex 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil { a.text(R.id.mySexy) == "男" }
        assertEquals(1, seedUser.get("sex").asInt)

        tap(a.view(R.id.myBirthDayLayout))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2000, 0, 2) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waiting for birthday to change from "0" makes sure the saved value has reached UserInfo
        // before it is compared with the backend.
        waitUntil { a.text(R.id.myBirthDay) == "2000-01-02" && UserInfo.userInfo!!.birthday != "0" }
        assertEquals(UserInfo.userInfo!!.birthday, seedUser.get("birthday").asString)
        // once set, the birthday opens the read-only screen
        tap(a.view(R.id.myBirthDayLayout))
        assertTrue(a.opened<AlreadyChooseBirthdayActivity>().get().text(R.id.chooseBirtyday).contains("2000-01-02"))
    }

    @Test
    fun editorsSaveOnTheServerAndTheProfileShowsThem() {
        // With the email empty, the email row opens the bind screen and not the read-only one that
        // is checked at the end.
        seedUser.addProperty("email", "")
        loginSeedUser()
        val info = myInfo()
        val a = info.get()

        tap(a.view(R.id.myNickNameLayout))
        val nick = a.opened<SetNickNameActivity>().get()
        nick.type(R.id.inputNickName, "萝")
        // A one-character nickname leaves the confirm button disabled.
        assertFalse(nick.view(R.id.confirmModifyNickNameAction).isEnabled)
        nick.type(R.id.inputNickName, "萝卜头")
        tap(nick.view(R.id.confirmModifyNickNameAction))
        waitUntil { nick.isFinishing }
        assertEquals("萝卜头", seedUser.get("nickName").asString)

        tap(a.view(R.id.myAddressLayout))
        val address = a.opened<SetAddressActivity>().get()
        tap(address.view(R.id.chooseRegionLabel))
        var level: Activity = address.opened<ChooseAreaActivity>().get()
        // Each tapped place opens a new ChooseAreaActivity for the next level: country, then
        // province, then the final level.
        for (place in listOf("中国", "北京")) {
            tapText(level.findViewById(R.id.chooseAreaRecyclerView), place)
            level = level.opened<ChooseAreaActivity>().get()
        }
        tapText(level.findViewById(R.id.chooseAreaRecyclerView), "朝阳")
        // Choosing the last level closes that picker and hands the region back to the address
        // screen.
        assertTrue(level.isFinishing)
        assertEquals("中国 北京 朝阳", address.text(R.id.currentSelectAddress).replace(Regex("\\s+"), " ").trim())
        address.type(R.id.addressInput, "建国路88号")
        tap(address.view(R.id.saveAddressAction))
        waitUntil { address.isFinishing }
        // These are the backend ids of the three places chosen above.
        assertEquals(listOf(1, 2, 423), listOf("stateAreaId", "provinceId", "cityId").map { seedUser.get(it).asInt })
        assertEquals("建国路88号", seedUser.get("location").asString)

        tap(a.view(R.id.myPhoneLayout))
        val phone = a.opened<BindPhoneActivity>().get()
        tap(phone.view(R.id.sendVerificationCode))
        // With no number entered, no code is requested.
        assertEquals("请输入手机号", toast())
        phone.type(R.id.phoneInput, "13900000002")
        tap(phone.view(R.id.sendVerificationCode))
        waitUntil { backend.log.any { it.startsWith("code ") } }
        phone.type(R.id.verificationInput, codeSentTo("13900000002"))
        tap(phone.view(R.id.confirmModifyPhoneAction))
        waitUntil { phone.isFinishing }
        assertEquals("13900000002", seedUser.get("phone").asString)

        tap(a.view(R.id.myEmailLayout))
        val email = a.opened<BindEmailActivity>().get()
        email.type(R.id.emailInput, "luo@")
        tap(email.view(R.id.sendVerificationCode))
        assertEquals("请输入正确的邮箱", toast())
        email.type(R.id.emailInput, "luo@lorvitix.example")
        tap(email.view(R.id.sendVerificationCode))
        waitUntil { backend.log.any { it.contains(" to luo@lorvitix.example ") } }
        email.type(R.id.verificationInput, codeSentTo("luo@lorvitix.example"))
        tap(email.view(R.id.confirmBindEmailBtn))
        waitUntil { email.isFinishing }

        tap(a.view(R.id.myZhifubaoAccountLayout))
        val ali = a.opened<BindZhifubaoActivity>().get()
        ali.type(R.id.accountInput, "1390")
        tap(ali.view(R.id.sendVerificationCode))
        assertEquals("请输入正确的手机号", toast())
        ali.type(R.id.accountInput, "13900000002")
        tap(ali.view(R.id.sendVerificationCode))
        // The third code: the phone and email steps each logged one before this. codeSentTo takes
        // the last line for this number, not the earlier phone code.
        waitUntil { backend.log.count { it.startsWith("code ") } == 3 }
        ali.type(R.id.verificationInput, codeSentTo("13900000002"))
        tap(ali.view(R.id.bindOrChangeAccountAction))
        waitUntil { ali.isFinishing }

        tap(a.view(R.id.myAliPayNameLayout))
        val name = a.opened<BindAliPayNameActivity>().get()
        // Blank input is rejected with a toast.
        name.type(R.id.inputNickName, "  ")
        tap(name.view(R.id.confirmModifyNickNameAction))
        assertEquals("请输入正确的支付宝实名", toast())
        name.type(R.id.inputNickName, "张三")
        tap(name.view(R.id.confirmModifyNickNameAction))
        // The real name is saved only after this confirm dialog.
        confirmDialog()
        waitUntil { name.isFinishing }

        // Pausing and resuming the profile makes it reload, so it shows what the editors saved.
        info.pause().resume()
        waitUntil { a.text(R.id.myAliPayName) == "张三" }
        assertEquals(listOf("萝卜头", "中国 北京 朝阳 建国路88号", "13900000002", "luo@lorvitix.example", "13900000002"),
            listOf(R.id.myNickName, R.id.myAddress, R.id.myPhone, R.id.myEmail, R.id.myZhifubaoAccount).map { a.text(it) })
        // the read-only screens show what is bound
        tap(a.view(R.id.myEmailLayout))
        assertTrue(a.opened<AlreadyBindEmailActivity>().get().text(R.id.bindEmail).contains("luo@lorvitix.example"))
        tap(a.view(R.id.myZhifubaoAccountLayout))
        assertTrue(a.opened<AlreadyBindZhifubaoActivity>().resume().get().text(R.id.bindAccountText).contains("13900000002"))
        tap(a.view(R.id.myAliPayNameLayout))
        assertTrue(a.opened<AlreadyBindAliPayNameActivity>().get().text(R.id.bindEmail).contains("张三"))
    }

    @Test
    fun helpListExpandsAndAboutShowsVersionAndSheets() {
        val mine = mineTab()
        tap(mine.view(R.id.usingHelpLayout))
        val help = tab.opened<UsingHelpActivity>().get()
        val list = help.findViewById<RecyclerView>(R.id.usingHelpRecyclerView)
        // Waits for the three help rows to be laid out before row 1 is read.
        waitUntil { list.childCount == 3 }
        val row = list.getChildAt(1)
        assertEquals("如何兑换奖品？", row.findViewById<TextView>(R.id.usingHelpQuestion).text.toString())
        val answer = row.findViewById<TextView>(R.id.usingHelpAnswer)
        assertEquals(View.GONE, answer.visibility)
        tap(row.findViewById(R.id.usingHelpQuestion))
        assertEquals(View.VISIBLE, answer.visibility)
        assertEquals("进入积分页面，积分达到档位后点击档位选择奖品并申请。", answer.text.toString())
        // The arrow turns 180 degrees when its answer expands.
        assertEquals(180f, row.findViewById<View>(R.id.expendArrow).rotation)

        tap(mine.view(R.id.aboutUsLayout))
        val about = tab.opened<AboutUsActivity>().get()
        assertEquals("当前版本：1.3.0", about.text(R.id.currentVersion))
        for ((id, title) in listOf(R.id.useTerms to "使用条款", R.id.privacyProtect to "隐私保护")) {
            tap(about.view(id))
            val sheet = ShadowDialog.getLatestDialog()
            assertEquals(title, sheet.findViewById<TextView>(R.id.agreementTitle).text.toString())
            // The sheet's WebView gets HTML through loadDataWithBaseURL; its data must contain the
            // sheet's title as an h3.
            assertTrue(shadowOf(sheet.findViewById<WebView>(R.id.agreementWebView)).lastLoadDataWithBaseURL.data.contains("<h3>$title</h3>"))
            sheet.dismiss()
        }
    }

    @Test
    fun loggedOutTheHeaderInvitesToLogInAndATokenAloneIsNoSession() {
        val a = mineTab()
        assertEquals("注册 / 登录", a.text(R.id.userName))
        assertEquals(View.GONE, a.view(R.id.userId).visibility)
        tap(a.view(R.id.saIntegral))
        assertEquals("请先登录", toast())
        assertNull(shadowOf(tab).nextStartedActivity)
        // a token without the stored user is no session: the avatar still leads to login
        UserInfo.token = "seed-token-1"
        tap(a.view(R.id.userIcon))
        assertEquals(LoginActivity::class.java.name, shadowOf(tab).nextStartedActivity.component!!.className)
    }

    @Test
    fun inputLimitsOfTheEditors() {
        loginSeedUser()
        val info = myInfo().get()
        tap(info.view(R.id.myNickNameLayout))
        val nick = info.opened<SetNickNameActivity>().get()
        // Eleven characters are cut to ten, and ten are still accepted.
        nick.type(R.id.inputNickName, "一二三四五六七八九十十一")
        assertEquals("一二三四五六七八九十", nick.text(R.id.inputNickName))
        assertTrue(nick.view(R.id.confirmModifyNickNameAction).isEnabled)
        nick.type(R.id.inputNickName, "")
        assertFalse(nick.view(R.id.confirmModifyNickNameAction).isEnabled)

        tap(info.view(R.id.myAddressLayout))
        val address = info.opened<SetAddressActivity>().get()
        address.type(R.id.addressInput, "路".repeat(250))
        // The 250 characters are cut to 200, and the length counter shows 200.
        assertEquals(200, address.text(R.id.addressInput).length)
        assertTrue(address.text(R.id.inputLengthListenerView).contains("200"))

        tap(info.view(R.id.myAliPayNameLayout))
        val name = info.opened<BindAliPayNameActivity>().get()
        assertFalse(name.view(R.id.confirmModifyNickNameAction).isEnabled)
        name.type(R.id.inputNickName, "名".repeat(60))
        // 60 characters are cut to 50.
        assertEquals(50, name.text(R.id.inputNickName).length)
        assertTrue(name.view(R.id.confirmModifyNickNameAction).isEnabled)

        tap(info.view(R.id.myPhoneLayout))
        val phone = info.opened<BindPhoneActivity>().get()
        phone.type(R.id.phoneInput, "13900000002")
        assertFalse("the code is needed too", phone.view(R.id.confirmModifyPhoneAction).isEnabled)
        phone.type(R.id.verificationInput, "000000")
        tap(phone.view(R.id.confirmModifyPhoneAction))
        // The request reaches the server, but the wrong code leaves the phone number unchanged and
        // the editor open.
        waitUntil { backend.log.any { it.contains("api/user/updatePhone") } }
        assertEquals("a wrong code changes nothing", "13800000001", seedUser.get("phone").asString)
        assertFalse(phone.isFinishing)
    }

    @Test
    fun aNewAvatarFromAlbumOrCameraIsCroppedUploadedAndReachesTheProfile() {
        loginSeedUser()
        val app = RuntimeEnvironment.getApplication()
        // Granting these permissions up front lets the camera and album choices start without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val info = myInfo().get()
        val picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 60, 90)) }

        // camera: the shot goes to the Uri the app hands over, and the crop starts from it
        tap(info.view(R.id.myHeadImage))
        // Tapping 拍照 starts the capture Intent for a result. Its EXTRA_OUTPUT Uri is where the
        // picture must appear.
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "拍照")
        val shot = shadowOf(info).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        val shotUri = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // the camera writes the file behind the FileProvider Uri
        File(app.externalCacheDir, "head_image/" + shotUri.lastPathSegment).outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result Intent is null, so the app has to find the shot through the Uri it handed
        // out.
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null)
        val cropOfShot = shadowOf(info).nextStartedActivityForResult
        assertEquals(UCropActivity::class.java.name, cropOfShot.intent.component!!.className)
        assertEquals(shotUri, cropOfShot.intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI))

        // album: the Matisse pick is cropped, uploaded and saved
        tap(info.view(R.id.myHeadImage))
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "相册")
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(MatisseActivity::class.java.name, pick.intent.component!!.className)
        val picked = Uri.fromFile(File(app.cacheDir, "picked.jpg").apply { outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) } })
        // Matisse returns the picked Uris under extra_result_selection.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("extra_result_selection", arrayListOf(picked)))
        val crop = shadowOf(info).nextStartedActivityForResult
        assertEquals(picked, crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI))
        // uCrop writes the square crop to the output Uri and hands it back
        val output = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // Cuts a 90 × 90 square from the 120 × 90 picture, starting at x = (120 − 90) / 2 = 15,
        // and saves it where uCrop would have put its output.
        File(output.path!!).outputStream().use { Bitmap.createBitmap(picture, 15, 0, 90, 90).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))

        // Waits until the upload's address has replaced the avatar URL in UserInfo.
        waitUntil { UserInfo.userInfo!!.headImgUrl.startsWith(backend.baseUrl + "files/1/lorvitix/upload/") }
        val url = seedUser.get("headImgUrl").asString
        assertEquals(url, UserInfo.userInfo!!.headImgUrl)
        // The uploaded file is stored under the URL's path relative to the backend's base URL, and
        // it must not be empty.
        assertTrue(backend.files.getValue(url.removePrefix(backend.baseUrl)).isNotEmpty())
    }
}
