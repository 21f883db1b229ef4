package com.lorvitix.cn.ui.mine.setting

import android.view.View
import android.widget.EditText
import com.lorvitix.cn.R
import com.lorvitix.cn.model.UserInfo

/**
 * 保存地址: sends the detail address with the picked area, province and region ids; a level not
 * picked on this screen keeps the user's stored id. The screen closes once saved.
 */
class SaveAddressClick(private val activity: SetAddressActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        val user = UserInfo.userInfo ?: return
        activity.viewModel?.modifyUserInfo(
            location = activity.findViewById<EditText>(R.id.addressInput).text.toString(),
            stateAreaId = activity.areaId.ifEmpty { user.stateAreaId.toString() },
            provinceId = activity.provinceId.ifEmpty { user.provinceId.toString() },
            cityId = activity.regionId.ifEmpty { user.cityId.toString() }
        ) {
            activity.finish()
        }
    }
}
