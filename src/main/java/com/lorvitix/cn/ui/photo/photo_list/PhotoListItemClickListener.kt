/*
 * Opens AlbumListActivity for a tapped zone row, passing the item's id and prefectureName as
 * extras named "id" and "areaName". The item comes from the adapter given at construction, not the
 * one the callback passes in, and nothing starts when the fragment has no activity.
 */
package com.lorvitix.cn.ui.photo.photo_list

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorvitix.cn.ui.photo.album.AlbumListActivity
import com.lorvitix.cn.utils.extension.putExtras

class PhotoListItemClickListener(private val itemAdapter: PhotoListAdapter,
                                 private val owner: PhotoListFragment) : OnItemClickListener {

    override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val bean = itemAdapter.data[position]
        val params = arrayOf("id" to bean.id, "areaName" to itemAdapter.data[position].prefectureName)
        owner.activity?.startActivity(Intent(owner.activity, AlbumListActivity::class.java).putExtras(*params))
    }
}
