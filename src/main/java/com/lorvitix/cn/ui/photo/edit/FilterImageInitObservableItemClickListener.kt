/*
 * Click handler for the filter strip: applies the filter at the clicked position to the preview,
 * then redraws both the old and the new selected rows. Adapter positions must line up with
 * lookFilters indices.
 */
package com.lorvitix.cn.ui.photo.edit

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorvitix.cn.R
import jp.co.cyberagent.android.gpuimage.GPUImageView

class FilterImageInitObservableItemClickListener(private val filterAdapter : FilterImageAdapter, private val activity : FilterImageActivity) : OnItemClickListener {
    override fun onItemClick(baseAdapter : BaseQuickAdapter<*, *>, itemView : View, position : Int) {
        activity.findViewById<GPUImageView>(R.id.targetGpuImageView).setFilter(activity.lookFilters[position])
        // The old chooseIndex is notified before it is overwritten so that row can redraw as
        // unselected.
        filterAdapter.notifyItemChanged(filterAdapter.chooseIndex, "choose")
        filterAdapter.notifyItemChanged(position, "choose")
        filterAdapter.chooseIndex = position
    }
}
