/*
 * Observer that receives the integral page data, refreshes the grade list adapter and fills the
 * mileage header image and title.
 */
package com.lorvitix.cn.ui.mine.sa_integral

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lorvitix.cn.R
import com.lorvitix.cn.model.integral.IntegralListBean
import com.lorvitix.cn.utils.extension.loadImage

/**
 * 积分页数据: 当前积分、档位列表和等级里程头部
 */
class IntegralListObserver(
    private val viewModel: SaIntegralViewModel,
    private val activity: IntegralActivity
) : Observer<IntegralListBean> {
    override fun onChanged(bean: IntegralListBean) {
        // currentIntegral is set before the list, so the new rows bind against it.
        activity.adapter.currentIntegral = bean.userIntegral
        // generateData builds the adapter rows from the bean; the list is copied so the adapter
        // receives a mutable list.
        activity.adapter.setNewData(viewModel.generateData(bean).toMutableList())
        // The placeholder is shown until the mileage image loads.
        activity.findViewById<ImageView>(R.id.levelImg).loadImage(url = bean.mileageImg, placeholder = R.mipmap.mileage_placeholder)
        activity.findViewById<TextView>(R.id.levelTitle).text = bean.mileageName
    }
}
