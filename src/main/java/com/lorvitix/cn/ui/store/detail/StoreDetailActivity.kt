/*
 * Shows one store's details, looked up by the id passed in the launching intent: name, image,
 * address, phone, introduction, check-in state and a two-column grid of related series. initView
 * requests the detail from the view model and wires the click handlers. initObservable fills the
 * views each time the detail LiveData emits. The check-in click reads the latest value of that
 * same LiveData and starts a QR scan through a headless fragment, whose callback updates the
 * button. On that button, the selected flag means a check-in is still possible.
 */
package com.lorvitix.cn.ui.store.detail

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.store.StoreDetailBean
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.store.map.MapNavigationActivity
import com.lorvitix.cn.ui.store.scan_qrcode.ScanQRCodeActivity
import com.lorvitix.cn.utils.extension.GhostFragment
import com.lorvitix.cn.utils.extension.LOG_TAG
import com.lorvitix.cn.utils.extension.callPhone
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.getViewSize
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.sRequestCode
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.item_decoration.GridItemDecoration
import com.lorvitix.cn.utils.log.XLog
import kotlinx.android.synthetic.main.activity_store_detail.*

class StoreDetailActivity : BaseActivity<StoreDetailViewModel>(
  R.layout.activity_store_detail,
  StoreDetailViewModel::class.java
) {

  // Read lazily on first access, so it always reflects the intent that started this activity.
  private val shopId: String by lazy {
    intent["shopId"] ?: ""
  }

  val adapter: StoreDetailSameProductAdapter by lazy {
    StoreDetailSameProductAdapter()
  }

  // Ignores the passed flag and always shows the title bar.
  override fun initTitleBarLayout(isVisible: Boolean) {
    super.initTitleBarLayout(true)
    activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.store_detail)
  }

  override fun initView() {
    // The result is not returned here; it reaches the views through the LiveData observed in
    // initObservable.
    viewModel?.requestStoreDetail(shopId)
    expandStoreInfoAction.onClick {
      // The selected flag tracks the expanded state: selected removes the two-line minimum, and
      // unselected restores it.
      it.isSelected = !it.isSelected
      expandStoreInfoAction.text = if (it.isSelected) {
        storeInfo.setMinlines(0)
        getString(R.string.store_tuck_info)
      } else {
        storeInfo.setMinlines(2)
        getString(R.string.store_expand_info)
      }
    }
    storeCheckInAction.onClick {
      // Only selected when the store supports check-in and today's check-in is not done yet. It
      // also does nothing until a detail has been loaded, because the LiveData value is null until
      // then.
      if (it.isSelected) {
        viewModel!!.getMutableLiveData<StoreDetailBean>(viewModel!!.requestStoreDetailKey).value?.let { detailBean ->
          val scanIntent = Intent(this, ScanQRCodeActivity::class.java).putExtras(
            "storeId" to detailBean.id,
            "latitude" to detailBean.latitude,
            "longitude" to detailBean.longitude
          )
          // The scan result is delivered through a headless fragment that is removed afterwards
          val fm = supportFragmentManager
          val fragment = GhostFragment()
          // Bumps the shared request code so each scan launch uses a new code.
          sRequestCode += 1
          fragment.init(sRequestCode, scanIntent) { result ->
            val checkInSuccess: Boolean = result?.get("success") ?: false
            // After a success the button is deselected, so further taps are ignored.
            storeCheckInAction.isSelected = !checkInSuccess
            storeCheckInAction.text = if (checkInSuccess) {
              getString(R.string.store_check_in_success).showToast()
              getString(R.string.store_already_check_in)
            } else {
              getString(R.string.store_check_in_fail).showToast()
              getString(R.string.store_check_in)
            }
            // Detaches the headless fragment once its single result is handled. The state-loss
            // commit avoids an exception if the activity state was already saved.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
          }
          fm.beginTransaction().add(fragment, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
        }
      }
    }
    storePhoneAction.onClick {
      showDefaultDialog(
        content = storePhoneAction.text.toString(),
        confirm = getString(R.string.store_call_phone)
      ) {
        // The dialog shows the number, and confirming dials that same text.
        callPhone(storePhoneAction.text.toString())
      }
    }
    sameProductsRV.adapter = adapter
    sameProductsRV.addItemDecoration(GridItemDecoration(
      dividerWidth = getDimen(R.dimen.dp_17).toInt(),
      mSpanCount = 2,
      margin = getDimen(R.dimen.dp_24).toInt())
    )
  }

  override fun initObservable() {
    viewModel?.let { vm ->
      vm.getMutableLiveData<StoreDetailBean>(vm.requestStoreDetailKey).observe(this, Observer<StoreDetailBean> { detail ->
        storeNameLabel.text = detail.shopName
        // Stores without check-in hide the button entirely.
        if (!detail.ifPunchClock) {
          storeCheckInAction.visibility = View.GONE
        } else {
          storeCheckInAction.isSelected = !detail.todayPunchClock
          storeCheckInAction.text = if (detail.todayPunchClock) {
            getString(R.string.store_already_check_in)
          } else {
            getString(R.string.store_check_in)
          }
        }
        storeAddressAction.text = detail.address
        storePhoneAction.text = detail.phone
        if (detail.phone.trim().isEmpty()) {
          storePhoneAction.visibility = View.GONE
        }
        storeImage.loadImage(
          url = detail.shopImg,
          error = R.mipmap.news_list_placeholder,
          placeholder = R.mipmap.default_store_img
        )
        // Re-registered on every emission, so navigation uses the latest detail's coordinates.
        storeAddressAction.onClick {
          startActivity(Intent(this@StoreDetailActivity, MapNavigationActivity::class.java).putExtras(
            "storeName" to storeNameLabel.text,
            "storeAddress" to (it as TextView).text,
            "targetLat" to detail.latitude,
            "targetLng" to detail.longitude
          ))
        }
        // Leaves room for the expand button plus 20 so the text does not run under it.
        storeInfo.setEmptyWidth(expandStoreInfoAction.getViewSize().width + 20)
          .setAutoText(detail.introduction)
          .setTextLinesCallback { textLines ->
            XLog.d(vm.LOG_TAG("文本总长度:"), textLines)
            // For example, five lines shows the button and collapses to two lines, while two lines
            // hides it.
            expandStoreInfoAction.visibility =
              if (textLines <= 2) View.GONE else View.VISIBLE
            storeInfo.setMinlines(2)
          }
        // With no series, both the list and its heading are hidden.
        if (detail.seriesList.isEmpty()) {
          sameProductsRV.visibility = View.GONE
          sameProducts.visibility = View.GONE
        } else {
          adapter.setNewData(detail.seriesList.toMutableList())
        }
      })
    }
  }

}
