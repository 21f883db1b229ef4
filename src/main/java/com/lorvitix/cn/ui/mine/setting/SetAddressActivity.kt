/*
 * Lets the user edit their address: a free-text location field with a live length counter, and a
 * region label built from three nested ids. On open, the text and label are filled from
 * UserInfo.userInfo. Tapping the region label starts ChooseAreaActivity. Picked ids come back as a
 * list on the LiveEventBus key "modifyAddressKey", and the observer stores them in the id fields
 * and rebuilds the label. The save button's behaviour sits in SaveAddressClick, which receives
 * this activity.
 */
package com.lorvitix.cn.ui.mine.setting

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.user.AreaList
import com.lorvitix.cn.ui.store.choose_city.ChooseAreaActivity
import com.lorvitix.cn.ui.store.choose_city.getAreaById
import com.lorvitix.cn.ui.store.choose_city.getProvinceById
import com.lorvitix.cn.ui.store.choose_city.getRegionById
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.putExtras

class SetAddressActivity : BaseActivity<ModifyUserInfoViewModel>(R.layout.activity_set_address,ModifyUserInfoViewModel::class.java) {

     /**
      * initView does not set these from UserInfo, so each stays an empty string until a bus event
      * sets it.
      */
     var provinceId = ""
     var areaId = ""
     var regionId = ""

    override fun initObservable() {
        // The list holds ids from the top level down: it[0] is the area, it[1] the province and
        // it[2] the region. Its size picks how many levels are resolved. Any other size sets no
        // ids and shows a label with all three parts blank.
        LiveEventBus.get("modifyAddressKey", List::class.java).observe(this, Observer {
            var province: String? = null
            var area: String? = null
            var region: String? = null
            when (it.size) {
                1 -> {
                    val areaItem = getAreaById(it[0] as String)
                    areaId = it[0] as String
                    area = areaItem?.name
                }
                2 -> {
                    val areaItem = getAreaById(it[0] as String)
                    // Here an unknown area id throws at the `!!`. In the size-1 case it only gives
                    // a blank name.
                    val provinceItem = getProvinceById(areaItem!!, it[1] as String)
                    province = provinceItem?.name
                    area = areaItem.name
                    areaId = it[0] as String
                    provinceId = it[1] as String
                }
                3 -> {
                    val areaItem = getAreaById(it[0] as String)
                    val provinceItem = getProvinceById(areaItem!!, it[1] as String)
                    val regionItem = getRegionById(provinceItem!!, it[2] as String)
                    province = provinceItem.name
                    area = areaItem.name
                    region = regionItem?.name
                    areaId = it[0] as String
                    provinceId = it[1] as String
                    regionId = it[2] as String
                }
            }

            // Each missing name becomes "". For example, a two-id list fills the area and province
            // parts and leaves the region part empty.
            findViewById<TextView>(R.id.currentSelectAddress).text = getStringTemplate(R.string.my_address_template, area
                    ?: "", province ?: "", region ?: "")
        })
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_address)
    }

    override fun initView() {
        // UserInfo.userInfo must be set before this screen opens. Each `!!` here throws otherwise.
        findViewById<EditText>(R.id.addressInput).setText(UserInfo.userInfo!!.location)
        var areaItem: AreaList? = null
        var provinceItem: AreaList? = null
        var regionItem: AreaList? = null
        // The numeric ids are turned into strings to match the lookup helpers. Each deeper level
        // is looked up only when its parent was found, so an unknown province also leaves the
        // region blank.
        var userArea = getAreaById(UserInfo.userInfo!!.stateAreaId.toString())
        if (userArea != null) {
            val userProvince = getProvinceById(userArea, UserInfo.userInfo!!.provinceId.toString())
            if (userProvince != null) {
                provinceItem = userProvince
                regionItem = getRegionById(userProvince, UserInfo.userInfo!!.cityId.toString())
            }
            areaItem = userArea
        }
        findViewById<TextView>(R.id.currentSelectAddress).text = getStringTemplate(R.string.my_address_template, areaItem?.name
                ?: "", provinceItem?.name ?: "", regionItem?.name ?: "")

        // This listener is added after the prefill above, so the counter stays as laid out until
        // the first edit.
        findViewById<EditText>(R.id.addressInput).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the full current length of the text after every change.
                findViewById<TextView>(R.id.inputLengthListenerView).text = getStringTemplate(R.string.my_input_max_two_hundred_template, s.toString().length)
            }
        })

        findViewById<TextView>(R.id.chooseRegionLabel).onClick {
            // This only opens the chooser. The chosen ids arrive through the bus observer set up
            // in initObservable.
            startActivity(Intent(this, ChooseAreaActivity::class.java).putExtras("setAddress" to true))
        }

        findViewById<QMUIRoundButton>(R.id.saveAddressAction).onClick(block = SaveAddressClick(this))
    }
}
