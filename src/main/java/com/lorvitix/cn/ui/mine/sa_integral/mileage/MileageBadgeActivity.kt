/*
 * Shows one badge's image, name, condition, progress and score reward, plus a state button whose
 * colors and text depend on whether the badge is received, reached but not yet received, or not
 * reached. The badge id comes from the launching intent. initView requests the detail for that id
 * and wires the button to request the award. When the award stream emits an id, the detail is
 * requested again with it, so the screen redraws with the new state through the same detail
 * observer.
 */
package com.lorvitix.cn.ui.mine.sa_integral.mileage

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.mileage.MileageDetailBean
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.statusBarHeight
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.getTopMargin
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.setTopMargin
import skin.support.content.res.SkinCompatResources

class MileageBadgeActivity : BaseActivity<MileageBadgeViewModel>(R.layout.activity_mileage_badge, MileageBadgeViewModel::class.java) {

    /**
     * If the extra is absent or null, this falls back to an empty string, and that string is still
     * sent to both the detail and award requests.
     */
    private val mileageId: String by lazy { intent.get("mileageId") as String? ?: "" }
    override fun initObservable() {
        viewModel?.apply {
            getMutableLiveData<MileageDetailBean>(viewModel!!.requestMileageDetailKey)?.observe(this@MileageBadgeActivity, Observer {
                findViewById<ImageView>(R.id.mileageBadgeImg).loadImage(url = it.mileageImg)
                findViewById<TextView>(R.id.mileageBadgeLabel).text = it.name
                findViewById<TextView>(R.id.mileageBadgeAction).text = it.condition
                // The server's progress string is inserted into a template as is, with no number
                // formatting done here.
                findViewById<TextView>(R.id.mileageBadgeActionProgress).text = getStringTemplate(R.string.mileage_badge_current_progress_template, it.finishStr)
                findViewById<TextView>(R.id.mileageBadgePrize).text = getStringTemplate(R.string.mileage_badge_add_integral_template, it.score)
                // There are three display states. Received uses the first color pair with the
                // already-received text. Not received uses the second color pair, and its text
                // then depends on ifReach.
                if (it.ifReceive) {
                    findViewById<QMUIRoundButton>(R.id.receiveStateBtn).setBackgroundColor(
                        SkinCompatResources.getColor(
                            this@MileageBadgeActivity,
                            R.color.color_F7F7F7
                        )
                    )
                    findViewById<QMUIRoundButton>(R.id.receiveStateBtn).setTextColor(
                        SkinCompatResources.getColor(
                            this@MileageBadgeActivity,
                            R.color.color_A6A6B7
                        )
                    )
                    findViewById<QMUIRoundButton>(R.id.receiveStateBtn).text = getString(R.string.mileage_badge_already_receive)
                    findViewById<TextView>(R.id.badgeStateLabel).text = getString(R.string.mileage_badge_congratulation_state_label)
                } else {
                    findViewById<QMUIRoundButton>(R.id.receiveStateBtn).setBackgroundColor(
                        SkinCompatResources.getColor(
                            this@MileageBadgeActivity,
                            R.color.color_FF8EA2
                        )
                    )
                    findViewById<QMUIRoundButton>(R.id.receiveStateBtn).setTextColor(
                        SkinCompatResources.getColor(
                            this@MileageBadgeActivity,
                            R.color.white
                        )
                    )
                    // Reached but not received shares the congratulation label with the received
                    // state and differs only in the button text.
                    if (it.ifReach) {
                        findViewById<QMUIRoundButton>(R.id.receiveStateBtn).text = getString(R.string.mileage_badge_will_receive)
                        findViewById<TextView>(R.id.badgeStateLabel).text = getString(R.string.mileage_badge_congratulation_state_label)
                    }else{
                        findViewById<QMUIRoundButton>(R.id.receiveStateBtn).text = getString(R.string.mileage_badge_go_to_finish)
                        findViewById<TextView>(R.id.badgeStateLabel).text = getString(R.string.mileage_badge_not_receiver_state_label)
                    }
                }
            })
            // The award request emits an id, and reloading the detail with it is what updates the
            // button after a claim.
            getMutableLiveData<String>(requestMileageReceiveAwardKey).observe(this@MileageBadgeActivity, Observer { requestMileageDetail(it) })
        }
    }

    override fun initView() {
        // This pushes the close button below the status bar by adding its height to the layout's
        // margin. It runs once per initView, so the offset is not added twice.
        findViewById<ImageView>(R.id.closeBtn).setTopMargin( findViewById<ImageView>(R.id.closeBtn).getTopMargin() + statusBarHeight)
        findViewById<ImageView>(R.id.closeBtn).onClick { finish() }
        // A tap requests the award for this screen's id in every state. The visible result comes
        // only through the reload triggered on requestMileageReceiveAwardKey.
        findViewById<QMUIRoundButton>(R.id.receiveStateBtn).onClick { viewModel?.requestReceiveAward(mileageId) }
        viewModel?.apply {
            requestMileageDetail(mileageId)
        }
    }
}
