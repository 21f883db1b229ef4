/*
 * Shows the signed-in user's profile and lets the user change the avatar, sex and birthday here,
 * while other fields open their own screens. Each time the screen resumes, it asks the base
 * viewModel for fresh user details and fills every row. Avatar changes go through several steps: a
 * permission request, then the camera (goCamera) or the Matisse gallery, then a square UCrop crop,
 * then an upload with uploadCos. These results all come back through onActivityResult and are told
 * apart by request code. The sex and birthday pickers save through modifyInfoViewModel and update
 * their row only in that call's success block.
 */
package com.lorvitix.cn.ui.mine.info

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.kongzue.dialog.v3.BottomMenu
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.user.AreaList
import com.lorvitix.cn.ui.dialog.showBottomSheet
import com.lorvitix.cn.ui.mine.delete_account.DeleteAccountActivity
import com.lorvitix.cn.ui.mine.setting.AlreadyBindAliPayNameActivity
import com.lorvitix.cn.ui.mine.setting.AlreadyBindEmailActivity
import com.lorvitix.cn.ui.mine.setting.AlreadyBindZhifubaoActivity
import com.lorvitix.cn.ui.mine.setting.AlreadyChooseBirthdayActivity
import com.lorvitix.cn.ui.mine.setting.BindAliPayNameActivity
import com.lorvitix.cn.ui.mine.setting.BindEmailActivity
import com.lorvitix.cn.ui.mine.setting.BindPhoneActivity
import com.lorvitix.cn.ui.mine.setting.BindZhifubaoActivity
import com.lorvitix.cn.ui.mine.setting.ModifyUserInfoViewModel
import com.lorvitix.cn.ui.mine.setting.SetAddressActivity
import com.lorvitix.cn.ui.mine.setting.SetNickNameActivity
import com.lorvitix.cn.ui.store.choose_city.getAreaById
import com.lorvitix.cn.ui.store.choose_city.getProvinceById
import com.lorvitix.cn.ui.store.choose_city.getRegionById
import com.lorvitix.cn.utils.PermissionHelper
import com.lorvitix.cn.utils.getFileProviderAuthorities
import com.lorvitix.cn.utils.extension.checkHavePermission
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getRandomString
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.screenHeight
import com.lorvitix.cn.utils.extension.setLayoutHeight
import com.lorvitix.cn.utils.shared_preferences.uploadCos
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import kotlinx.android.synthetic.main.activity_my_info.*

import skin.support.content.res.SkinCompatResources

class MyInfoActivity : BaseActivity<MyInfoViewModel>(
    R.layout.activity_my_info, MyInfoViewModel::class.java
) {

    /**
     * Request code for the Matisse gallery; onActivityResult matches it to send the picked image
     * to cropping.
     */
    private val requestCodeChoose: Int = 10000
    /**
     * Lazy, so the helper is created on first use after the activity exists;
     * onRequestPermissionsResult forwards results to this same instance.
     */
    private val permissionHelper by lazy { PermissionHelper(this) }

    /**
     * Request code for the system camera; it must differ from requestCodeChoose and
     * UCrop.REQUEST_CROP because onActivityResult branches on it.
     */
    private val requestCodeCapture: Int = 10001
    /**
     * Absolute path of the last photo file goCamera asked the camera to write; it stays empty
     * until goCamera runs.
     */
    private var capturePath = ""
    /**
     * Set by goCamera before the camera starts and read back in onActivityResult, because with
     * EXTRA_OUTPUT the photo location is taken from here rather than from the returned intent.
     */
    var captureUri: Uri? = null

    /**
     * Below API 24 the URI is a file URI, so its encoded path is the file path; from API 24 on it
     * is a content URI, so the stored capturePath is used instead. A null captureUri gives "".
     */
    private fun getCapturePath(): String {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            captureUri?.let { uri ->
                uri.encodedPath ?: ""
            } ?: ""
        } else {
            capturePath
        }
    }

    /**
     * Ignores the argument and always passes true, so the title bar is always shown.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        // 初始化标题
        val centerTitle: TextView = activityTabBar.findViewById(R.id.centerTitle)
        centerTitle.text = getString(R.string.my_info)
    }

    override fun initObservable() {
    }

    /**
     * Permission passed to checkHavePermission from showPermissionDialog.
     */
    internal val cameraPermission = Manifest.permission.CAMERA

    /**
     * Sends the picked date as epoch milliseconds in a string, the same form onResume reads back
     * with toLong. The row text is set only when the save succeeds.
     */
    private val datePicker: TimePickerView by lazy {
        TimePickerBuilder(this) { date, _ ->
            modifyInfoViewModel.modifyUserInfo(birthday = date.time.toString()) {
                myBirthDay.text = TimeUtils.date2String(date, "yyyy-MM-dd")
            }
        }.build()
    }

    // 选项顺序对应 sex 1 男、2 女、0 保密
    private val sexList by lazy { listOf(getString(R.string.my_sexy_male), getString(R.string.my_sexy_female), getString(R.string.my_sexy_private)) }

    /**
     * The picker index maps to the stored code through listOf(1, 2, 0): index 0 gives 1, index 1
     * gives 2 and index 2 gives 0. For example, picking the third entry saves sex = 0 and shows
     * sexList[2]. onResume reverses this, and any code other than 1 or 2 shows as private.
     */
    internal val sexPicker: OptionsPickerView<String> by lazy {
        OptionsPickerBuilder(this) { index, _, _, _ ->
            modifyInfoViewModel.modifyUserInfo(sex = listOf(1, 2, 0)[index]) { mySexy.text = sexList[index] }
        }.build<String>().apply { setPicker(sexList) }
    }

    /**
     * Goes to the camera if permission is granted; otherwise it offers to open the app settings,
     * since the request was refused.
     */
    fun requestCameraPermission() {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        permissionHelper.requestPermissions(
            permissions,
            "为了您能正常拍摄照片更换头像、发布心情卡片，Sonny Angel需要使用您的相机权限。"
        ) { isGranted ->
            if (isGranted) {
                goCamera()
            } else {
                showSettingsDialog()
            }
        }
    }

    /**
     * Asks for both storage read and write; only when the callback reports a grant does the
     * gallery open, without an in-gallery capture button.
     */
    internal fun requestStoragePermission() {
        val permissions =
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        permissionHelper.requestPermissions(
            permissions,
            "为了您能正常选取相册照片更换头像、发布心情卡片，Sonny Angel需要使用您的相册权限。"
        ) { isGranted ->
            if (isGranted) {
                startMatissePickPhoto(false)
            } else {
                showSettingsDialog()
            }
        }
    }

    /**
     * The system result is handed to permissionHelper so it can complete the callback given to its
     * requestPermissions call.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Shown after a refused request; only the positive button leads anywhere (openAppSettings),
     * and cancel just closes the dialog.
     */
    private fun showSettingsDialog() {
        AlertDialog.Builder(this)
            .setTitle("权限未授予")
            .setMessage("此功能需要相关权限，请在设置中开启所需权限")
            .setPositiveButton("去设置") { _, _ ->
                openAppSettings()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * A "package" URI with this app's package name makes the settings screen open on this app's
     * details page.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }

    /**
     * Wires every row's click. Rows whose value already exists open an "Already…" screen, and
     * empty ones open a bind or set screen.
     */
    override fun initView() {
        quitLoginBtn.setShadowColor(
            SkinCompatResources.getColor(
                this, R.color.color_FF8EA2
            )
        )
        quitLoginBtn.onClick(
            block = quitLoginClick(this)
        )
        deleteAccountBtn.onClick {
            startActivity(Intent(this, DeleteAccountActivity::class.java).putExtras())
        }
        // Menu index 0 is the camera; any other index is the gallery, and each path first goes
        // through its own permission request.
        myHeadImage.onClick {
            BottomMenu.show(this, listOf("拍照", "相册")
            ) { _, index ->
                if (index == 0) {
                    requestCameraPermission()
                } else {
                    requestStoragePermission()
                }
            }
        }
        myNickNameLayout.onClick {
            startActivity(Intent(this, SetNickNameActivity::class.java).putExtras())
        }
        mySexyLayout.onClick {
            sexPicker.show()
        }
        // A birthday of null, "" or "0" counts as unset and opens the date picker. Once set, it is
        // not edited here; the formatted date is passed to AlreadyChooseBirthdayActivity.
        myBirthDayLayout.onClick {
            // The else branch calls toLong on the stored string, so a set birthday must be numeric
            // milliseconds.
            if (UserInfo.userInfo?.birthday.isNullOrEmpty() || UserInfo.userInfo?.birthday == "0") {
                datePicker.show()
            } else {
                val chooseBirthday =
                    TimeUtils.millis2String(UserInfo.userInfo!!.birthday!!.toLong(), "yyyy-MM-dd")
                AlreadyChooseBirthdayActivity.startAlreadyChooseBirthdayActivity(
                    this, chooseBirthday
                )
            }
        }
        myAddressLayout.onClick {
            startActivity(Intent(this, SetAddressActivity::class.java).putExtras())
        }
        // An email that is both non-null and non-empty counts as bound.
        myEmailLayout.onClick {
            if (UserInfo.userInfo?.email != null && UserInfo.userInfo!!.email!!.isNotEmpty()) {
                AlreadyBindEmailActivity.startAlreadyBindEmailActivity(
                    this, UserInfo.userInfo!!.email
                )
            } else {
                startActivity(Intent(this, BindEmailActivity::class.java).putExtras())
            }
        }
        myPhoneLayout.onClick {
            startActivity(Intent(this, BindPhoneActivity::class.java).putExtras())
        }
        // TextUtils.isEmpty treats null and "" alike, so either one opens the bind screen.
        myZhifubaoAccountLayout.onClick {
            if (TextUtils.isEmpty(UserInfo.userInfo!!.aliPayAccount)) {
                startActivity(Intent(this, BindZhifubaoActivity::class.java).putExtras())
            } else {
                startActivity(Intent(this, AlreadyBindZhifubaoActivity::class.java).putExtras())
            }
        }
        myAliPayNameLayout.onClick {
            if (TextUtils.isEmpty(UserInfo.userInfo!!.aliPayName)) {
                startActivity(Intent(this, BindAliPayNameActivity::class.java).putExtras())
            } else {
                startActivity(Intent(this, AlreadyBindAliPayNameActivity::class.java).putExtras())
            }
        }
    }
    /**
     * Styles and links only the first match of substring. If the substring is missing, the method
     * returns and adds no spans. The text must be the same string the SpannableString wraps, so
     * the indices line up.
     */
    fun highlightSubstringInString(
        text: String,
        spannableString: SpannableString,
        substring: String,
        color: Int,
        clickableSpan: ClickableSpan
    ) {
        // 开始查找
        val startIndex = text.indexOf(substring)
        // 验证
        if (startIndex == -1) return
        // 设置点击
        spannableString.run {
            val foregroundColorSpan = ForegroundColorSpan(color) // 设置颜色
            val underlineSpan = UnderlineSpan() // 设置下划线
            // End is exclusive. For example, a substring of length 6 found at index 2 covers
            // indices 2 through 7, so endIndex is 8.
            val endIndex = startIndex + substring.length
            // INCLUSIVE_INCLUSIVE makes text later inserted at either edge take on the span as
            // well.
            setSpan(
                foregroundColorSpan,
                startIndex,
                endIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            setSpan(
                underlineSpan,
                startIndex,
                endIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    /**
     * Builds a consent dialog whose two bracketed titles are links to showAgreementDialog. On
     * agree, index 0 checks camera permission before goCamera, and any other index opens the
     * gallery directly.
     */
    private fun showPermissionDialog(
        content: String,
        index: Int
    ) {
        // The two bracketed titles must stay exactly as passed to highlightSubstringInString
        // below, or no link is created.
        val contentText =
            "欢迎使用Sonny Angel, $content" + "SA根据国家相关法律规定拟定了《隐私保护》和《使用条款》，请您在使用前仔细阅读并同意，不授权该权限并不会影响其它功能的使用。"
        val spannableString = SpannableString(contentText)
        val foregroundColorSpan =
            ForegroundColorSpan(getColorForId(R.color.color_FF8EA2)) // 设置颜色

        val serveClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showAgreementDialog(false)
            }
        }

        val privacyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showAgreementDialog(true)
            }
        }

        highlightSubstringInString(
            contentText,
            spannableString,
            "《隐私保护》",
            getColorForId(R.color.color_FF8EA2),
            privacyClick
        )


        highlightSubstringInString(
            contentText,
            spannableString,
            "《使用条款》",
            getColorForId(R.color.color_FF8EA2),
            serveClick
        )
        val textView =
            TextView(this).apply {
                setPadding(55, 55, 55, 15)
                setText(spannableString)
                setClickable(true)
                // LinkMovementMethod is what lets taps reach the ClickableSpans; without it the
                // links are only coloured.
                movementMethod = LinkMovementMethod.getInstance()
            }
        val permissionDialog = AlertDialog.Builder(this)
            .setView(textView)
            .setNegativeButton("不同意", null)
            .setPositiveButton(
                "同意"
            ) { dialog, _ ->
                dialog.dismiss()
                // The camera opens only when checkHavePermission reports a grant, and a refusal
                // does nothing further.
                if (index == 0) {
                    this.checkHavePermission(cameraPermission) { isGranted ->
                        if (isGranted) {
                            goCamera()
                        }
                    }
                } else {
                    startMatissePickPhoto(false)
                }
            }
            .setCancelable(false)
            .create()
        permissionDialog.show()
        // getButton works only after show(). The listener replaces the builder's null handler and
        // dismisses the dialog explicitly, because setCancelable(false) blocks back and outside
        // taps.
        permissionDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
            permissionDialog.dismiss()
        }
    }


    /**
     * Shows the privacy text when privacy is true and the usage terms otherwise, each from its own
     * bundled HTML asset inside a bottom sheet.
     */
    fun showAgreementDialog(
        privacy: Boolean
    ) {
        val contentView =
            View.inflate(this, R.layout.dialog_agreement_layout, null)
        this.showBottomSheet(contentView, true) { _, view ->
            view.findViewById<TextView>(R.id.agreementTitle).text =
                getString(if (privacy) R.string.privacy else R.string.use_agreement)
            // The WebView takes 62% of the screen height; a 2000 px screen, for example, gives
            // 1240 px.
            view.findViewById<WebView>(R.id.agreementWebView).also { webView ->
                webView.setLayoutHeight(
                    (screenHeight * 0.62).toInt()
                )

            }.also { webView ->
                val inputString = ConvertUtils.inputStream2String(
                    BaseApp.application.assets.open(
                        if (privacy) "sa_privacy_agreement.html" else "sa_agreement.html"
                    ), "utf-8"
                )
                // The HTML is read fully from assets as UTF-8 and loaded as a string with no base
                // URL.
                webView.loadDataWithBaseURL(
                    null, inputString, "text/html", "utf-8", null
                )
            }
            // Hides the sheet's option buttons, so the dialog only shows the text.
            view.findViewById<LinearLayout>(R.id.optionLayout).visibility = View.GONE
        }
    }

    /**
     * Refreshes on every resume, so values changed in the child screens opened from initView
     * appear on return.
     */
    override fun onResume() {
        super.onResume()
        // The safe call means nothing is refreshed if viewModel is null.
        viewModel?.refreshUserDetail {
            if (!it.headImgUrl.isNullOrEmpty()) {
                myHeadImage.loadImage(url = it.headImgUrl)
            } else {
                myHeadImage.loadImage(resource = R.mipmap.default_avatar)
            }
            myNickName.text = it.nickName
            mySexy.text = when (it.sex) {
                1 -> getString(R.string.my_sexy_male)
                2 -> getString(R.string.my_sexy_female)
                else -> getString(R.string.my_sexy_private)
            }
            // Uses the same unset rule as the birthday click, null, "" or "0", and otherwise
            // formats the milliseconds as a date.
            myBirthDay.text =
                if (!it.birthday.isNullOrEmpty() && it.birthday != "0") TimeUtils.millis2String(
                    it.birthday.toLong(), "yyyy-MM-dd"
                ) else getString(R.string.sa_not_write)
            var areaList: AreaList? = null
            var provinceList: AreaList? = null
            var cityList: AreaList? = null
            // Each lookup level runs only if the level above it was found: province needs an area,
            // and city needs a province.
            areaList = getAreaById(it.stateAreaId.toString())
            if (areaList != null) {
                provinceList = getProvinceById(
                    areaList, it.provinceId.toString()
                )
                if (provinceList != null) {
                    cityList = getRegionById(provinceList, it.cityId.toString())
                }
            }
            // Because the lookups are chained, all three are null only when the area is not found.
            // If the area is found but the province is not, the text is the area name, two spaces,
            // an empty city part and then the location.
            myAddress.text =
                if (areaList == null && provinceList == null && cityList == null) getString(R.string.sa_not_write)
                else "${areaList?.name ?: ""} ${provinceList?.name ?: ""} ${cityList?.name ?: ""} ${it.location}"
            myEmail.text = if (it.email.isNullOrEmpty()) getString(R.string.sa_not_write) else it.email
            myPhone.text = if (it.phone.isNullOrEmpty()) getString(R.string.sa_not_write) else it.phone
            myVipId.text = it.vipId
            myZhifubaoAccount.text = if (it.aliPayAccount.isNullOrEmpty()) getString(R.string.sa_not_write) else it.aliPayAccount
            myAliPayName.text = if (it.aliPayName.isNullOrEmpty()) getString(R.string.sa_not_write) else it.aliPayName
            // createdAt goes through toLong and is shown with minutes.
            myRegisterTime.text =
                TimeUtils.millis2String(it.createdAt.toLong(), "yyyy-MM-dd HH:mm")
        }
    }

    /**
     * Three steps come back here. A gallery pick goes to crop, and a finished crop goes to upload.
     * A camera shot goes to crop using captureUri, since the intent is not read for that branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first result is used; maxSelectable(1) in startMatissePickPhoto allows only one
        // pick.
        if (requestCode == requestCodeChoose && resultCode == RESULT_OK) {
            startUCrop(Matisse.obtainResult(data)[0])
        }
        // The crop result needs a non-null data intent; the output URI and that intent are handed
        // to uploadResultCallback as the success block.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            UCrop.getOutput(data).let { resultUri ->
                uploadCos(
                    uri = resultUri,
                    successBlock = uploadResultCallback(
                        resultUri, this, data
                    )
                )
            }
        }
        // The first two branches check RESULT_OK themselves; this early return guards only the
        // camera branch that follows.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == requestCodeCapture) {
            captureUri?.also {
                startUCrop(it)
            }
        }
    }

    /**
     * Makes a unique JPEG target under the external cache, records it in captureUri and
     * capturePath, and opens the camera. The result arrives as requestCodeCapture.
     */
    internal fun goCamera() {
        val path: String =
            BaseApp.application.externalCacheDir.toString() + "/head_image"
        // mkdir creates only the last folder, so the external cache directory itself must already
        // exist.
        if (!File(path).exists()) {
            File(path).mkdir()
        }
        // The millisecond timestamp gives each capture its own file name.
        val cameraSavePath = File(path + "/head_icon_" + System.currentTimeMillis() + ".jpg")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // From API 24 on, a file URI cannot be shared with another app, so a FileProvider content
        // URI is used and the camera gets read permission on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureUri = FileProvider.getUriForFile(
                this@MyInfoActivity, getFileProviderAuthorities(), cameraSavePath
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            captureUri = Uri.fromFile(cameraSavePath)
        }
        capturePath = cameraSavePath.toString()
        // With EXTRA_OUTPUT the camera writes the full image to captureUri instead of returning a
        // thumbnail in the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
        startActivityForResult(intent, requestCodeCapture)
    }

    /**
     * Opens a single-image picker of images only. The FileProvider authority is reused so
     * in-picker capture works when isNeedCapture is true, and the result returns as
     * requestCodeChoose.
     */
    internal fun startMatissePickPhoto(isNeedCapture: Boolean) {
        Matisse.from(this)
            .choose(MimeType.ofImage()) // 选择mime的类型，可以选择图片，视频
            .showSingleMediaType(true)
            .capture(isNeedCapture) // 是否提供拍照功能
            .captureStrategy(
                CaptureStrategy(
                    true, getFileProviderAuthorities()//与AndroidManifest中authorities的值对应
                )
            )
            .countable(true)
            .maxSelectable(1) // 图片选择的最多数量
            .spanCount(4)
            .sureBtnColor(SkinCompatResources.getColor(this, R.color.color_ED8177))
            .centerTitleColor(SkinCompatResources.getColor(this, R.color.color_FF8EA2))
            .bottomPhotoColor(
                SkinCompatResources.getColor(this, R.color.color_FF8EA2),
                this.getString(R.string.tab_photo)
            )
            .closeBtnImage(this.getDrawable(R.mipmap.photo_close_img))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f) // 缩放比例
            .theme(R.style.Matisse_Zhihu)
            .imageEngine(GlideEngine())
            .forResult(requestCodeChoose) // 请求码要与返回码对应
    }

    /**
     * Crops into a random file name in the internal cache, so each crop gets a fresh output. The
     * result returns as UCrop.REQUEST_CROP.
     */
    private fun startUCrop(imgUri: Uri) {
        //创建裁剪后文件地址
        val destinationUri = Uri.fromFile(
            File(this.cacheDir, getRandomString() + ".jpg")
        )
        val options = UCrop.Options().apply {
            // The three arguments set the gestures per crop tab: only the first tab allows
            // scaling, and the other two allow none.
            setAllowedGestures(
                UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE
            )
            setToolbarColor(SkinCompatResources.getColor(this@MyInfoActivity, R.color.color_FF8EA2))
            setToolbarWidgetColor(
                SkinCompatResources.getColor(
                    this@MyInfoActivity, R.color.color_FFFFFF
                )
            )
            setStatusBarColor(SkinCompatResources.getColor(this@MyInfoActivity, R.color.color_FF8EA2))
        }
        // The fixed 1:1 ratio gives a square avatar whatever the source shape.
        UCrop.of(imgUri, destinationUri) //参数为输入uri和输出uri、
            .withOptions(options)
            .withAspectRatio(1f, 1f)
            .start(this@MyInfoActivity) //会回调到activity的onActivityResult方法
    }

    /**
     * Kept apart from the base viewModel and used only by the pickers to save profile edits. It is
     * created lazily on first picker confirmation, with a saved-state factory scoped to this
     * activity.
     */
    val modifyInfoViewModel: ModifyUserInfoViewModel by lazy {
        ViewModelProvider(
            this, SavedStateViewModelFactory(
                BaseApp.application, this
            )
        ).get(
            ModifyUserInfoViewModel::class.java
        )
    }

}
