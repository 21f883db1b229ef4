/*
 * Lets the user preview a picture under one of several colour lookup filters, then saves the
 * filtered result and returns its path to the caller. The "targetImage" extra holds either a Uri
 * or a String path. A Uri is shown directly in initView. A String path is passed to the view
 * model, and the decoded bitmap arrives later in the observer in initObservable. On confirm, the
 * view is captured on an IO coroutine and saved as a JPEG, and the path is posted on LiveDataBus.
 * The bus observer then sets the result and finishes.
 */
package com.lorvitix.cn.ui.photo.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.UriUtils
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.utils.getAppEditImageSavePath
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getStringArray
import com.lorvitix.cn.utils.extension.putExtras
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import kotlinx.android.synthetic.main.activity_filter_image.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FilterImageActivity :
    BaseActivity<FilterImageViewModel>(R.layout.activity_filter_image, FilterImageViewModel::class.java) {

    /**
     * The order of this list sets the index used everywhere. Index 0 is the filter applied on
     * open, and lookFilters and the adapter rows follow the same order.
     */
    val filterList: List<Int> by lazy {
        ArrayList<Int>().apply {
            add(R.mipmap.lookup)
            add(R.mipmap.sa_filter_1)
            add(R.mipmap.sa_filter_2)
            add(R.mipmap.sa_filter_3)
            add(R.mipmap.sa_filter_4)
            add(R.mipmap.sa_filter_5)
        }
    }
    val adapterUri: FilterImageAdapter by lazy {
        FilterImageAdapter(imagePath as Uri, filterList = filterList).apply {
            setNewData(getStringArray(R.array.filter_name).toMutableList())
            // Both the old and the new row are notified with the "choose" payload so they can
            // redraw their selected state. chooseIndex is updated only after the old row has been
            // notified.
            setOnItemClickListener { _, _, position ->
                targetGpuImageView.setFilter(lookFilters[position])
                notifyItemChanged(chooseIndex, "choose")
                notifyItemChanged(position, "choose")
                chooseIndex = position
            }
        }

    }

    /**
     * The value is expected to be a Uri or a String, and the casts elsewhere assume one of these
     * two.
     */
    val imagePath by lazy {
        intent.get<Any>("targetImage")
    }

    /**
     * Each lookup bitmap is decoded once, on first access, giving one filter per filterList entry
     * at the same index.
     */
    val lookFilters by lazy {
        ArrayList<GPUImageLookupFilter>().apply {
            for (lookupRes in filterList) {
                add(
                    GPUImageLookupFilter().apply {
                        setBitmap(BitmapFactory.decodeResource(resources, lookupRes))
                    })
            }
        }
    }

    override fun initObservable() {
        viewModel?.run {
            // Every emission stores the bitmap for the confirm handler, re-applies filter 0 and
            // builds a fresh adapter, so the selection shown starts again from the adapter's
            // default.
            getMutableLiveData<Bitmap>(filterImageBitmap).observe(this@FilterImageActivity) {
                 imageBitmap = it
                targetGpuImageView.apply {
                    gpuImage.apply {
                        setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
                        setBackgroundColor(1.0f, 1.0f, 1.0f)
                    }
                    setImage(it)
                    setFilter(lookFilters[0])

                }
                filterRv.adapter = FilterImageAdapter(bitmap = it, filterList = filterList).apply {
                    setNewData(getStringArray(R.array.filter_name).toMutableList())
                    setOnItemClickListener { _, _, position ->
                        targetGpuImageView.setFilter(lookFilters[position])
                        notifyItemChanged(chooseIndex, "choose")
                        notifyItemChanged(position, "choose")
                        chooseIndex = position
                    }
                }
            }
        }
        // This receives the path posted by the confirm handler and returns it under
        // "filterImagePath".
        LiveDataBus.observe<String>(this, "stickerImagePath") {
            setResult(Activity.RESULT_OK, Intent().putExtras("filterImagePath" to it))
            finish()
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // The title bar is always shown, whatever isVisible is.
        super.initTitleBarLayout(true)
        setTopBarRightImageButtonShow(R.mipmap.confirm_edit) {
            haveLoadingViewModel?.apply {
                viewModel?.viewModelScope?.launch(Dispatchers.IO) {
                    // The capture uses the source bitmap's width and height, so the saved JPEG
                    // keeps the picture's full size rather than the size of the view. For a String
                    // path, imageBitmap comes from the observer in initObservable.
                    // A picture that can't be read or decoded gives no bitmap, so nothing is saved.
                    var image = (if (imagePath is Uri) ImageUtils.getBitmap(UriUtils.uri2File(imagePath as Uri)) else imageBitmap)
                        ?: return@launch hideLoadingTipDialog()
                     image = targetGpuImageView.capture(image.width,image.height)
                    val filterImagePath=getAppEditImageSavePath()
                    ImageUtils.save(
                        image,filterImagePath, Bitmap.CompressFormat.JPEG
                    )
                    hideLoadingTipDialog()
                    // Posting here runs the bus observer in initObservable, which closes the
                    // screen with the saved path.
                    LiveDataBus.postBus("stickerImagePath",filterImagePath)
                }
            }
        }
    }

    /**
     * This is only set by the observer, so it stays null when the target is a Uri, and the confirm
     * handler decodes the Uri instead.
     */
    var imageBitmap:Bitmap?=null

    override fun initView() {
        if (imagePath is Uri) {
            filterRv.adapter = adapterUri
            targetGpuImageView.apply {
                setImage(imagePath as Uri)
                setFilter(lookFilters[0])
                gpuImage.apply {
                    setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
                    setBackgroundColor(1.0f, 1.0f, 1.0f)
                }
            }
        } else {
            // Nothing is displayed until the view model's bitmap reaches the observer in
            // initObservable.
            haveLoadingViewModel?.filterImage(imagePath as String)
        }
    }
}
