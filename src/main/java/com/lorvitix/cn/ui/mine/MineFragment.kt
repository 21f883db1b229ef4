/*
 * Drives the user's profile tab: it shows the logged-in user's name, avatar, badge and id, or a
 * login prompt when no user is stored, and wires each entry on the screen to its destination.
 * isUserVisible refreshes the header from UserInfo.userInfo and asks the view model for the unread
 * message count. initObservable listens for that count on the view model's LiveData. initView
 * adjusts layout and theme-center visibility and then calls initClick, which binds every click
 * handler once. Most entries open another activity inside isLogin; two open dialogs instead, a
 * barcode of the vip id and a customer-service email that can be copied.
 */
package com.lorvitix.cn.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseFragment
import com.lorvitix.cn.custom_view.qrcode.zxing.QRCodeEncoder
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.message.NotReadMessageNumberBean
import com.lorvitix.cn.ui.dialog.showCustomLayoutDialog
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.mine.about.AboutUsActivity
import com.lorvitix.cn.ui.mine.login.LoginActivity
import com.lorvitix.cn.ui.mine.using_help.UsingHelpActivity
import com.lorvitix.cn.ui.mine.info.MyInfoActivity
import com.lorvitix.cn.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.cn.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.cn.ui.mine.favorite.MyFavoriteActivity
import com.lorvitix.cn.ui.mine.message.MyMessageActivity
import com.lorvitix.cn.ui.mine.theme.ThemeCenterActivity
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.getStatusBarHeight
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.isLogin
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.setTextSemibold
import com.lorvitix.cn.utils.extension.setTopMargin
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.extension.toPx
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil

import kotlinx.android.synthetic.main.fragment_mine.*

import skin.support.content.res.SkinCompatResources

class MineFragment : BaseFragment<MineViewModel>(R.layout.fragment_mine, MineViewModel::class.java) {

    companion object {
        fun newInstance() = MineFragment()
    }

    /**
     * Reads UserInfo.userInfo on each call, so the header follows login or logout that happened
     * while the fragment was away.
     */
    override fun isUserVisible() {
        UserInfo.userInfo?.apply {
            userName.text = nickName
            userIcon.loadImage(url = headImgUrl, placeholder = R.mipmap.default_avatar)
            mileageCrown.loadImage(url = badgeImg)
            userId.visibility = View.VISIBLE
            userId.text = getStringTemplate(R.string.my_user_id_template, vipId)
            // The unread count is only requested for a stored user; the reply reaches the badge
            // through the observer set up in initObservable.
            viewModel?.requestNotReadMessageNumber()
        } ?: run {
            userName.text = getString(R.string.my_register_login)
            userIcon.loadImage(resource = R.mipmap.not_login_avatar)
            userId.visibility = View.GONE
            // The badge is INVISIBLE rather than GONE, so it keeps its space in the layout.
            unreadMessageNumber.visibility = View.INVISIBLE
        }
    }

    override fun initObservable() {

        viewModel?.run {
            getMutableLiveData<NotReadMessageNumberBean>(requestNotReadTotalMessageNumberKey).observe(this@MineFragment, Observer<NotReadMessageNumberBean> {
                // A total of 0 hides the badge; any other value, e.g. 3, shows it with the text
                // "3".
                unreadMessageNumber.visibility = if (it.messageTotal == 0) View.INVISIBLE else View.VISIBLE
                unreadMessageNumber.text = it.messageTotal.toString()
            })
        }
    }

    override fun initView() {
        // Pushes the top-right image below the status bar: status bar height plus the dp_9
        // dimension in pixels.
        rightImage.setTopMargin(getStatusBarHeight() + getDimen(R.dimen.dp_9).toInt())
        myBackgroundView.setRadius(32.toPx(), 3)


        (SharedPreferencesUtil.getHashMapData("APP_CONFIGURATION_KEY", Boolean::class.java)?.get("theme_key")
            ?: true).run {
            // The flag comes from the "theme_key" entry of the stored "APP_CONFIGURATION_KEY" map;
            // if the map or the key is missing, the elvis default of true keeps the theme center
            // visible.
            themeCenterLayout.visibility = if (this) View.VISIBLE else View.GONE
        }

        userName.setTextSemibold()
        vipCodeLabel.setTextSemibold()
        favoriteLabel.setTextSemibold()
        storageLabel.setTextSemibold()
        saIntegralLabel.setTextSemibold()
        initClick()
    }

    /**
     * Binds click handlers to the header, shortcut and menu views; called once from initView.
     */
    private fun initClick() {
        //修改自己的头像
        rightImage.onClick {
            isLogin {
                activity?.startActivity(Intent(activity, MyInfoActivity::class.java).putExtras())
            }
        }

        //vip二维码
        vipCode.onClick {
            isLogin {
                (activity as AppCompatActivity).showCustomLayoutDialog(
                    title = getString(R.string.my_vip_code),
                    layout = R.layout.vip_code_dialog
                ) { dialog, view ->
                    val vipCodeImage = view.findViewById<ImageView>(R.id.vipCodeImage)
                    // The barcode is as wide as dp_266 in pixels and a quarter of that high,
                    // truncated; for example w = 798 gives a height of 199.
                    val (width, height) = getDimen(R.dimen.dp_266).toInt()
                        .let { w -> Pair<Int, Int>(w, (w * 0.25).toInt()) }
                    val vipCodeId = view.findViewById<TextView>(R.id.vipCodeId)
                    // The id label reuses the same template as the header, so the dialog and the
                    // header show the same formatted vip id.
                    vipCodeId.text =
                        getStringTemplate(R.string.my_user_id_template, UserInfo.userInfo!!.vipId)
                    // Encodes the vip id into a barcode bitmap of the size computed above, then
                    // shows it in the dialog's image view.
                    val barCode = QRCodeEncoder.syncEncodeBarcode(
                        UserInfo.userInfo?.vipId,
                        width,
                        height, 0
                    )
                    vipCodeImage.loadImage(context = dialog.context, bitmap = barCode)
                }
            }
        }

        //sa积分
        saIntegral.onClick {
            isLogin {
                activity?.startActivity(Intent(activity, IntegralActivity::class.java).putExtras())
            }
        }
        //我的仓库
        storage.onClick {
            isLogin {
                activity?.startActivity(Intent(activity, MyInventoryActivity::class.java).putExtras())
            }
        }
        //我要填充
        favorite.onClick {
            isLogin {
                activity?.startActivity(Intent(activity, MyFavoriteActivity::class.java).putExtras())
            }
        }
        //用户头像未登录状态
        userIconLayout.setShadowColor(
            SkinCompatResources.getColor(
                requireActivity(),
                R.color.color_FF8EA2
            )
        )
        //未登录头像点击登录
        userIcon.onClick {
            // No isLogin wrapper here; a tap on the avatar only opens login when no user is logged
            // in and does nothing otherwise.
            if (!UserInfo.isLogin())
                activity?.startActivity(Intent(activity, LoginActivity::class.java).putExtras())
        }
        //我的消息
        myMessageLayout.onClick {
            isLogin {
                activity?.startActivity(Intent(activity, MyMessageActivity::class.java).putExtras())
            }
        }

        //主题中心
        themeCenterLayout.onClick {
            isLogin {
                activity?.startActivity(Intent(activity, ThemeCenterActivity::class.java).putExtras())
            }
        }
        //使用说明
        usingHelpLayout.onClick {
            // Using help and About us open without a login check, unlike the other entries.
            activity?.startActivity(Intent(activity, UsingHelpActivity::class.java).putExtras())
        }
        //联系客服
        contactKefuLayout.onClick {
            // Builds the contact tip by putting the customer-service email into the string
            // template, so parts of it can be styled.
            val contactText =
                SpannableStringBuilder(getStringTemplate(R.string.sa_contact_custom_service_tip, getString(R.string.email_customers)))
            // Colours the text from index 16 to the end with the skin-aware warning colour; a tip
            // shorter than 16 characters would make the start index invalid for setSpan.
            contactText.setSpan(
                ForegroundColorSpan(
                    SkinCompatResources.getColor(
                        requireActivity(),
                        R.color.sa_integral_warn_text_multipart_color
                    )
                ),
                16,
                contactText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // Passing cancel = null goes to showDefaultDialog unchanged; confirming copies the
            // email as plain text to the system clipboard and shows a toast.
            activity?.showDefaultDialog(
                contactText,
                cancel = null,
                confirmBlock = {
                    val clipData = ClipData.newPlainText(
                        "",
                        getString(R.string.email_customers)
                    )// 创建普通字符型ClipData
                    // 将ClipData内容放到系统剪贴板里。
                    (requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                        clipData
                    )
                    showToast(getString(R.string.toast_copy_success))
                }
            )
        }
        //关于我们
        aboutUsLayout.onClick {
            // Opens About us in the same way, with putExtras on the intent.
            activity?.startActivity(Intent(activity, AboutUsActivity::class.java).putExtras())
        }


    }
}
