/*
 * Decides what a tap in the area list does. At country and province level it opens a new
 * ChooseAreaActivity one level down when the tapped area has children, and otherwise ends the pick
 * through returnIdList. At city level it always ends the pick.
 */
package com.lorvitix.cn.ui.store.choose_city

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorvitix.cn.utils.extension.putExtras

internal class ChooseAreaItemClickListener(
    private val adapter: ChooseAreaAdapter, private val activity: ChooseAreaActivity
) :
    OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        when (activity.areaType) {
            Area.COUNTRY -> {
                // Ids are read from this.adapter, the ChooseAreaAdapter given at construction, not
                // from the adapter parameter.
                val currentId = this.adapter.data[position].id.toString()
                val provinceChildren = getProvinceList(currentId)
                if (provinceChildren != null)
                    activity.startActivity(
                        Intent(activity, ChooseAreaActivity::class.java).putExtras(
                            "areaType" to Area.PROVINCE,
                            "areaId" to this.adapter.data[position].id.toString(),
                            "setAddress" to activity.addressUse
                        )
                    )
                else
                    activity.returnIdList(currentId)
            }
            Area.PROVINCE -> {
                val currentId = this.adapter.data[position].id.toString()
                // areaId must be set here; it is, when this level was opened from a country tap.
                val cityChildren =
                    getRegionList(activity.areaId!!, currentId)
                if (cityChildren != null)
                    // The next level gets the country and the tapped province, and addressUse is
                    // passed on so every level posts to the same key.
                    activity.startActivity(
                        Intent(activity, ChooseAreaActivity::class.java).putExtras(
                            "areaType" to Area.CITY,
                            "areaId" to activity.areaId!!,
                            "provinceId" to this.adapter.data[position].id.toString(),
                            "setAddress" to activity.addressUse
                        )
                    )
                else
                    activity.returnIdList(currentId)
            }
            Area.CITY -> {
                val currentId = this.adapter.data[position].id.toString()
                activity.returnIdList(currentId)
            }
        }
    }

}
