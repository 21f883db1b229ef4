/*
 * Routes a tap on the photo list. The trailing null slot opens the picker for the room that is
 * left. A photo opens the editor with all photos and the tapped index, and the editor's result
 * replaces the whole list rather than being appended.
 */
package com.lorvitix.cn.ui.photo.mood

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorvitix.cn.ui.photo.edit.PhotoEditActivity
import com.lorvitix.cn.utils.extension.GhostFragment
import com.lorvitix.cn.utils.extension.LOG_TAG
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.sRequestCode
import com.lorvitix.cn.utils.log.XLog

/**
 * 照片列表点击事件
 * */
internal class PostMoodItemClickListener(
    private val photoAdapter: ChoosePhotoAdapter,
    private val activity: PostMoodActivity,
) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Logs the tapped item, or a fixed message when the add slot is tapped.
        XLog.d(
            photoAdapter.LOG_TAG(),
            photoAdapter.data[position] ?: "URI.getPath() 路径获取不到"
        )
        // Null marks the add slot; e.g. three photos leave room for 5 - 3 = 2 more picks.
        if (photoAdapter.data[position] == null) {
            //可添加照片
            activity.startChoosePhoto(5 - photoAdapter.data.mapNotNull { it }.size)
        } else {
            //修改照片
            val editIntent = Intent(activity, PhotoEditActivity::class.java).putExtras(
                Pair(
                    "choosePhotoListUri",
                    photoAdapter.data.mapNotNull { it }),
                Pair("index", position)
            )
            // 通过无界面 Fragment 接收编辑页返回结果
            val fm = activity.supportFragmentManager
            // The position matches the index in the non-null list passed along, because the slot
            // is only ever appended last.
            val fragment = GhostFragment()
            // Bumps the shared counter so this launch gets a request code no other headless
            // fragment uses.
            sRequestCode += 1
            fragment.init(sRequestCode, editIntent) { result ->
                result?.get<List<Any>>("choosePhotoListUri")?.let {
                    // The edited list replaces the adapter data, then setPhotoList with isDelete
                    // true only restores the slot and button state.
                    photoAdapter.setNewData(it.toMutableList<Any?>())
                    activity.setPhotoList(photoAdapter.data, true)
                }
                // The fragment removes itself inside the callback, after any result has been
                // applied.
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
            // Added after init, with commitAllowingStateLoss so the commit does not fail if the
            // activity's state is already saved.
            fm.beginTransaction().add(fragment, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
        }
    }
}
