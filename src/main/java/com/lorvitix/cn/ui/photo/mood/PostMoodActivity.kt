/*
 * Lets the user compose a mood card from photos and a short text, either as a new card or, when
 * the intent marks it as an edit, preloaded from the view model. The photos live in the adapter,
 * with a trailing null that serves as the add slot. The picker and photo editor both feed their
 * lists back through setPhotoList. The top-bar button uploads the non-null photos, and the upload
 * result triggers the create or edit request. That request's result opens GenerateCartActivity and
 * closes this screen, while the two listener classes change the same adapter and urlList.
 */
package com.lorvitix.cn.ui.photo.mood

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.photo.MoodCartInfoBean
import com.lorvitix.cn.ui.dialog.showLoadingTipDialog
import com.lorvitix.cn.ui.photo.edit.PhotoEditActivity
import com.lorvitix.cn.ui.photo.generate_cart.GenerateCartActivity
import com.lorvitix.cn.utils.getFileProviderAuthorities
import com.lorvitix.cn.utils.extension.GhostFragment
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.checkHavePermission
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.sRequestCode
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.matisse.MatisseSizeFilter
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.activity_post_mood.*

class PostMoodActivity :
    BaseActivity<PostMoodViewModel>(R.layout.activity_post_mood, PostMoodViewModel::class.java) {
    //请求码
    private val requestCodeChoose = 10
    // Upper bound shown in the counter label and checked when the top-bar button is tapped; this
    // code does not cut typing, it only refuses longer text at submit time.
    private val maxInputLength = 140

    // Read lazily from the launching intent; a missing id becomes an empty string and a missing
    // flag false, so a plain launch behaves as a new card.
    private val dollId by lazy { intent.get<String>("dollId") ?: "" }
    private val isEdit by lazy { intent.get<Boolean?>("isEdit") ?: false }
    // Used only by the edit request; the create request and the cart info request go by dollId
    // alone.
    private val cartId by lazy { intent.get<String>("cartId") ?: "" }

    // Built on first access, which initView triggers through setPhotoList before the RecyclerView
    // is given it; both listeners hold this adapter and the activity, so their callbacks change
    // the list that localChooseImageList reads.
    val adapter by lazy {
        ChoosePhotoAdapter().apply {
            setOnItemClickListener(PostMoodItemClickListener(this, this@PostMoodActivity))
            // Registers the delete button so taps on it go to the child listener instead of the
            // item listener.
            addChildClickViewIds(R.id.deletePhotoAction)
            setOnItemChildClickListener(PostMoodItemChildClickListener(this, this@PostMoodActivity))
        }
    }
    // Remote URLs from the upload result, sent with the create or edit request; the delete
    // listener removes entries by the same index as the adapter position.
    val urlList by lazy { mutableListOf<String>() }

    override fun initObservable() {
        viewModel?.run {
            //图片推送
            getMutableLiveData<List<String>>(postImageUrlKey).observe(this@PostMoodActivity, Observer {
                // New URLs are appended to what is already held, and the whole list goes with the
                // request.
                urlList.addAll(it)
                // The text is read from the edit box only now, when the upload result arrives, not
                // when the button was tapped.
                val contentText = moodContentEdit.text.toString()
                if (isEdit) {
                    requestEditMoodCart(cartId, dollId, contentText, urlList)
                } else {
                    requestCreateMoodCart(dollId, contentText, urlList)
                }
            })
            //创建卡片后跳转生成卡片页面
            getMutableLiveData<String>(createCartKey).observe(this@PostMoodActivity, Observer {
                // The id delivered by the create result is passed on as dollId, and finishing
                // drops this form from the back stack.
                startActivity(
                    Intent(this@PostMoodActivity, GenerateCartActivity::class.java)
                        .putExtras(
                            Pair("viewType", GenerateCartActivity.ViewType.EDIT),
                            Pair("dollId", it)
                        )
                )
                finish()
            })
            //编辑卡片后跳转生成卡片页面
            getMutableLiveData<String>(editCartKey).observe(this@PostMoodActivity, Observer {
                // Same navigation as after create, also with viewType EDIT, driven by the edit
                // result.
                startActivity(
                    Intent(this@PostMoodActivity, GenerateCartActivity::class.java)
                        .putExtras(
                            Pair("viewType", GenerateCartActivity.ViewType.EDIT),
                            Pair("dollId", it)
                        )
                )
                finish()
            })
            // Only requested in edit mode; the text replaces the edit box, and the pictures go
            // through setPhotoList, which appends them after any photos already chosen.
            getMutableLiveData<MoodCartInfoBean>(cartInfoKey).observe(this@PostMoodActivity, Observer {
                //编辑文本
                moodContentEdit.setText(it.moodText)
                //更新图片
                setPhotoList(it.userPicList.toMutableList())
            })
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // The isVisible argument is ignored; the title bar is always shown.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.photo_post_mood)
        setTopBarRightTextButtonShow(
            getString(R.string.photo_generate_card),
            getColorForId(R.color.sa_post_mood_generate_card_button_color)
        ) {
            //生成贴图
            if (moodContentEdit.text.length > maxInputLength) {
                // Checked before anything else, e.g. 141 characters gives this toast even when
                // photos are chosen.
                showToast(getString(R.string.input_exceed_max))
                return@setTopBarRightTextButtonShow
            }
            viewModel?.run {
                val contentText = moodContentEdit.text.toString()
                when {
                    // localChooseImageList drops the null add slot, so a list holding only the
                    // slot counts as empty.
                    localChooseImageList.isEmpty() -> {
                        showToast(getString(R.string.please_choose_img))
                    }
                    // Whitespace-only text is refused here, though the length check above still
                    // counts its spaces.
                    contentText.trim().isEmpty() -> {
                        showToast(getString(R.string.please_input_content))
                    }
                    else -> {
                        showLoadingTipDialog(getString(R.string.dialog_upload_tip), false)

                        // Uploads only the photos; the request with the text follows in the
                        // postImageUrlKey observer.
                        postImage(localChooseImageList)
                    }
                }
            }

        }
    }

    override fun initView() {
        // Sets the counter once for the initial text; the watcher below keeps it current.
        maxTextLabel.text =
            getStringTemplate(R.string.input_max_template, "${moodContentEdit.text.length}", "$maxInputLength")

        //初始化
        setPhotoList(mutableListOf())

        // By now setPhotoList has left one add slot in the empty list; in edit mode the stored
        // card is fetched by dollId and arrives through the cartInfoKey observer.
        if (isEdit) {
            viewModel?.requestMoodCartInfo(dollId)
        }
        //照片列表
        choosePhotoRv.adapter = adapter
        //编辑文本框
        moodContentEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as length 0.
                maxTextLabel.text =
                    getStringTemplate(R.string.input_max_template, "${s?.length ?: 0}", "$maxInputLength")
            }

            // Left empty; only afterTextChanged updates the label.
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker opened by startChoosePhoto uses requestCodeChoose; cancelled picks are
        // ignored.
        if (requestCode == requestCodeChoose && resultCode == Activity.RESULT_OK) {
            // Picked URIs go to the photo editor first and reach the list only through its result.
            val editIntent = Intent(this, PhotoEditActivity::class.java)
                .putExtras(Pair("choosePhotoListUri", Matisse.obtainResult(data)))
            // 通过无界面 Fragment 接收编辑页返回结果
            val fm = supportFragmentManager
            val fragment = GhostFragment()
            // The shared counter is bumped so each headless fragment gets a fresh request code,
            // the same scheme the item listener uses.
            sRequestCode += 1
            // The edited list is appended to the current photos (isDelete stays false), and the
            // callback removes the fragment even when the result holds no list.
            fragment.init(sRequestCode, editIntent) { result ->
                result?.get<List<Any>>("choosePhotoListUri")?.let { setPhotoList(it) }
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
            // init runs before the add; commitAllowingStateLoss lets the commit go through even
            // after the activity's state has been saved.
            fm.beginTransaction().add(fragment, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
        }
    }

    /**
     * 调整表情包的图片列表
     */
    fun setPhotoList(list: List<Any?>, isDelete: Boolean = false) {
        // With isDelete false the adapter is rebuilt as current photos plus list; callers that
        // have already changed the adapter pass true so nothing is added twice. Example: two
        // photos plus a picked list of two gives four photos and then one slot.
        if (!isDelete) {
            adapter.setNewData((localChooseImageList + list).toMutableList())
        }
        // The button state is decided before the slot is appended, so a rebuilt list with no
        // photos disables it.
        if (adapter.data.isEmpty()) {
            setTopBarRightTextButtonEnable(false)
        } else {
            setTopBarRightTextButtonEnable(true)
        }
        // && binds tighter than ||, so last() is only reached for a non-empty list; a slot is
        // added when there are fewer than five items and the list does not already end with one,
        // so five photos get none.
        if (adapter.data.isEmpty() || adapter.data.size < 5 && adapter.data.last() != null) {
            adapter.addData(null as Any?)
        }
    }

    /**
     * 开始选择图片
     */
    fun startChoosePhoto(maxNumber: Int) {
        // Capture is enabled in the picker, so camera permission is checked first; without it only
        // a toast is shown.
        checkHavePermission(Manifest.permission.CAMERA) { hasPermission ->
            if (!hasPermission) {
                showToast("需要相机权限")
                return@checkHavePermission
            }
            // maxNumber caps how many can be picked, files are filtered with a 6 MiB size value,
            // and the picks come back to onActivityResult under requestCodeChoose.
            Matisse.from(this)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .capture(true)
                .captureStrategy(CaptureStrategy(true, getFileProviderAuthorities()))
                .spanCount(4)
                .sureBtnColor(getColorForId(R.color.color_ED8177))
                .centerTitleColor(getColorForId(R.color.color_FF8EA2))
                .closeBtnImage(getDrawable(R.mipmap.photo_close_img))
                .countable(true)
                .maxSelectable(maxNumber)
                .addFilter(MatisseSizeFilter(6 * 1024 * 1024))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.5f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(GlideEngine())
                .forResult(requestCodeChoose)
        }
    }

    /**
     * 获取本地所有图片
     */
    val localChooseImageList: MutableList<Any>
        get() = adapter.data.mapNotNull { it }.toMutableList()
}
