/*
 * Runs a store check-in. The camera scans a QR code, and the scanned text must equal the store id
 * from the intent. A match starts a location request. The location observer calls checkInStore
 * only when the fix is GPS or network and lies within 100 metres of the store coordinates from the
 * intent. When the check-in succeeds, the activity finishes with "success" set to true. Each
 * rejected step restarts spotting so the user can scan again.
 */
package com.lorvitix.cn.ui.store.scan_qrcode

import android.Manifest
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.custom_view.qrcode.core.QRCodeView
import com.lorvitix.cn.ui.TabMainViewModel
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.ui.dialog.showLoadingTipDialog
import com.lorvitix.cn.utils.extension.checkHavePermission
import com.lorvitix.cn.utils.extension.finish
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getStatusBarHeight
import com.lorvitix.cn.utils.extension.getTopMargin
import com.lorvitix.cn.utils.extension.setTopMargin
import com.lorvitix.cn.utils.extension.showToast
import kotlinx.android.synthetic.main.activity_scan_qr_code.*

class ScanQRCodeActivity : BaseActivity<ScanQRCodeViewModel>(R.layout.activity_scan_qr_code, ScanQRCodeViewModel::class.java), QRCodeView.Delegate {

    // Read from the intent once, on first use, and compared with every scanned result.
    private val storeId: String by lazy {
        intent.get("storeId") ?: ""
    }

    // A missing coordinate falls back to 0.0, so the distance check then measures from that point.
    private val latitude: Double by lazy {
        intent.get("latitude") ?: 0.0
    }

    private val longitude: Double by lazy {
        intent.get("longitude") ?: 0.0
    }

    private val locationViewModel: TabMainViewModel by lazy {
        val viewModelProvider =
            ViewModelProvider(this, SavedStateViewModelFactory(BaseApp.application, this))
        viewModelProvider[TabMainViewModel::class.java]
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<BDLocation>(requestLocationDataKey).observe(this@ScanQRCodeActivity,
                Observer { location ->
                    hideLoadingTipDialog()
                    // Any other locType counts as a failed fix.
                    if (location.locType == BDLocation.TypeGpsLocation || location.locType == BDLocation.TypeNetWorkLocation) {
                        // The distance is in metres. For example, 80 passes and calls
                        // checkInStore, while 150 shows the distance toast and restarts spotting.
                        val distance = DistanceUtil.getDistance(
                            LatLng(location.latitude, location.longitude),
                            LatLng(latitude, longitude)
                        )
                        // Check-in is only allowed within 100 metres of the store
                        if (distance <= 100) {
                            // No spot restart here: success is handled by the
                            // checkInStoreSuccessKey observer below.
                            viewModel?.checkInStore(storeId)
                        } else {
                            showToast(getString(R.string.store_check_in_distance_more_than_100_meter))
                            qrCodeScanView.startSpot()
                        }
                    } else {
                        showToast(getString(R.string.toast_store_location_fail))
                        showToast(getString(R.string.store_check_in_fail))
                        qrCodeScanView.startSpot()
                    }
                })
        }
        viewModel?.run {
            // The posted shop id is ignored; any value at all ends the screen with the success
            // flag.
            getMutableLiveData<String>(checkInStoreSuccessKey).observe(this@ScanQRCodeActivity, Observer { _ ->
                finish("success" to true)
            })
        }
    }

    override fun initView() {
        // Pushes the close button below the status bar by adding its height to the existing
        // margin.
        closeAction.setTopMargin(closeAction.getTopMargin() + getStatusBarHeight())
        closeAction.onClick {
            finish()
        }
        qrCodeScanView.setDelegate(this)
        flashLightAction.onClick {
            // isSelected tracks the flashlight state. Unselected means off, so the first tap opens
            // it, and the flag flips after each tap.
            if (!it.isSelected) {
                qrCodeScanView.openFlashlight()
            } else {
                qrCodeScanView.closeFlashlight()
            }
            it.isSelected = !it.isSelected
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the camera that onStop shut down is restarted when the screen
        // returns. A denial closes the screen.
        checkHavePermission(
            Manifest.permission.CAMERA
        ) {
            if (it) {
                qrCodeScanView.startCamera()
                qrCodeScanView.startSpotAndShowRect()
            } else {
                showToast(getString(R.string.permission_request_camera_tip))
                finish()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with startCamera in onStart.
        qrCodeScanView.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        qrCodeScanView.onDestroy()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // A null result also fails this check, because storeId is never null.
        if (result != storeId) {
            showToast("不是此商店的二维码")
            qrCodeScanView.startSpot()
            return
        }
        // The dialog stays up until the location observer hides it.
        showLoadingTipDialog("正在定位")
        viewModel?.startLocation()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeOpenCameraError() {
        showToast("打开摄像头失败")
    }

}
