/*
 * Binds a list of photo slots where a null item is the add slot, showing only the add action. A
 * non-null item instead shows the delete and edit actions and its image: a Uri loads through the
 * Uri helper, a String through setImage, and any other type loads nothing.
 */
package com.lorvitix.cn.ui.photo.mood

import android.net.Uri
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.setImage
import com.lorvitix.cn.utils.setImageWithUri

class ChoosePhotoAdapter :
    BaseQuickAdapter<Any?, BaseViewHolder>(R.layout.choose_photo_list_item_layout) {

    override fun convert(helper: BaseViewHolder, item: Any?) {
        helper.setVisible(R.id.addPhotoAction, item == null)
            .setVisible(R.id.deletePhotoAction, item != null)
            .setVisible(R.id.editPhotoAction, item != null)
            .setVisible(R.id.choosePhotoView, item != null)
        if (item is Uri) {
            helper.setImageWithUri(R.id.choosePhotoView, item)
        } else if (item is String) {
            helper.setImage(R.id.choosePhotoView, item)
        }
    }
}
