package com.lorvitix.cn.ui.store.tab

import android.view.View
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorvitix.cn.ui.store.detail.StoreDetailActivity
import com.lorvitix.cn.utils.extension.enterActivity

class StoreItemClickListener(private val adapter: OfflineProxyStoreAdapter, private val fragment: Fragment) : OnItemClickListener {

    /**
     * The stored adapter is used rather than the parameter, and the row's id is passed as a string
     * under "shopId".
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        fragment.enterActivity<StoreDetailActivity>(
            Pair("shopId", this@StoreItemClickListener.adapter.data[position].id.toString())
        )
    }

}
