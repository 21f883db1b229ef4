/*
 * Extension helpers for loading images into an ImageView through Glide, for sizing, measuring and
 * rotating what an ImageView shows, and for reading Glide's cache from outside a request. The
 * loaders share one set of request options from getOptions and, in loadImage, one logging
 * listener. getBitmapWithUrl and getGlideCacheFile work apart from any view: one blocks until
 * Glide returns a bitmap, and the other reads Glide's default disk cache folder directly.
 */
package com.lorvitix.cn.utils.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Size
import android.view.ViewGroup
import android.widget.ImageView
import android.view.WindowManager

import androidx.core.graphics.drawable.toBitmap

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.EmptySignature
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.log.XLog

import java.io.File
import java.io.IOException

/**
 * Returning false from both callbacks only logs, so Glide still shows the resource, error drawable
 * or placeholder on the target as usual.
 */
private val mRequestListener: RequestListener<Drawable> = object : RequestListener<Drawable>{
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        XLog.e("Glide onException: $e" + "  model:${model}" + " isFirstResource: $isFirstResource")
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        XLog.d("Glide onResourceReady model:${model}"  + " isFirstResource: $isFirstResource")
        return false
    }
}

fun ImageView.loadImage(
    context:Context = this.context,
    url: String? = null,
    uri: Uri? = null,
    bitmap: Bitmap? = null,
    resource: Int? = null,
    placeholder: Int? = null,
    useCache: Boolean = false,
    error: Int = 0
    ,transformation:BitmapTransformation? = null
){
    // The first non-null of url, uri, bitmap and resource is loaded, in that order.
    val options = getOptions(placeholder, useCache)
    val load = GlideApp.with(context).load(url ?: uri ?: bitmap ?: resource ?: "")
            .error(error)
            .apply(options)
            .listener(mRequestListener)
    transformation?.let {
        load.transform(it)
    }

    load.into(this)
}

fun ImageView.loadCircleImage(
    context: Context,
    path: String? = null,
    uri: Uri? = null,
    placeholder: Int? = null,
    useCache: Boolean = false
) {
    val options = getOptions(placeholder, useCache)
    options.circleCrop()
    // circleCrop on the previous line changes the options object itself, so the crop travels with
    // this apply.
    Glide.with(context)
        .load(path ?: uri)
        .apply(options)
        .into(this)
}

fun ImageView.loadRoundCornerImage(
    context:Context = this.context,
    path: String? = null,
    uri: Uri? = null,
    bitmap: Bitmap? = null,
    resource: Int? = null,
    roundingRadius: Int = 20,
    placeholder: Int? = null,
    useCache: Boolean = false
) {
    val options = getOptions(placeholder, useCache)
    // The rounding is applied before the shared options; those options set no transformation, so
    // the RoundedCorners radius, in pixels, is kept.
    Glide.with(context)
        .load(path ?: uri ?: bitmap ?: resource ?: "")
        .apply(RequestOptions.bitmapTransform(RoundedCorners(roundingRadius)))
        .apply(options)
        .into(this)
}

/**
 * Only sizes the view; no image is loaded here. For example, a 1080 px wide screen with 20 px side
 * margins gives 1040; widthProportion 1 and heightProportion 0.5 give width 1040 and maxHeight
 * 520.
 */
fun ImageView.loadImageByProportion(widthProportion: Float, heightProportion: Float){
    // maxWidth and maxHeight take effect only while adjustViewBounds is true.
    adjustViewBounds = true
    val windowManager = this.context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    val screenWidth = windowManager?.let {
        val dm = Point()
        it.defaultDisplay.getRealSize(dm)
        // The real size includes the system bar areas, so it can be wider than displayMetrics,
        // which is used when no WindowManager is available.
        dm.x - this@loadImageByProportion.getLeftMargin() - this@loadImageByProportion.getRightMargin()
    } ?: (context.resources.displayMetrics.widthPixels - this@loadImageByProportion.getLeftMargin() - this@loadImageByProportion.getRightMargin())
    layoutParams = layoutParams.apply {
        width = (screenWidth * widthProportion).toInt()
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }
    maxWidth = (screenWidth * widthProportion).toInt()
    // heightProportion scales the computed width, not the screen height.
    maxHeight = (screenWidth * widthProportion * heightProportion).toInt()
    scaleType = ImageView.ScaleType.CENTER_CROP
}

fun ImageView.loadClear(context: Context){
    Glide.with(context).clear(this)
}

/**
 * A null placeholder becomes 0, which Glide treats as having no placeholder. Without useCache, the
 * request keeps Glide's default disk cache strategy.
 */
private fun getOptions(placeholder: Int? = R.mipmap.home_logo, useCache: Boolean = false) =
    RequestOptions().apply {
        placeholder(placeholder?: 0)
        priority(Priority.HIGH)
        if (useCache) {
            diskCacheStrategy(DiskCacheStrategy.ALL)
        }
    }

/**
 * get() blocks until the load ends and throws when it fails; Glide refuses to block this way on
 * the main thread.
 */
fun getBitmapWithUrl(url: String): Bitmap = GlideApp.with(BaseApp.application)
    .asBitmap()
    .load(url)
    .submit()
    .get()

/**
 * Scales the drawable bounds by the image matrix: 200x100 bounds with a scale of 1.5 give 300x150.
 * Rotation and skew are not taken into account. When there is no drawable, the size is 0x0.
 */
fun ImageView.getImgDisplaySize(): Size{
    val drawable = this.drawable
    if (drawable != null) {
        val imgWidth = drawable.bounds.width()
        val imgHeight = drawable.bounds.height()

        //Get image matrix value and place it in an array
        val matrixValues = FloatArray(10)
        imageMatrix.getValues(matrixValues)

        //Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        val scaleX = matrixValues[Matrix.MSCALE_X]
        val scaleY = matrixValues[Matrix.MSCALE_Y]

        //Calculate the actual dimensions
        val actualWidth = (imgWidth * scaleX).toInt()
        val actualHeight = (imgHeight * scaleY).toInt()
        return Size(actualWidth, actualHeight)
    }
    return Size(0,0)
}

fun ImageView.rotateImageView(currentRotateAngel: Float = 90f){
    val matrix = Matrix()
    matrix.setRotate(currentRotateAngel)
    val originDrawable = this.drawable
    val width = originDrawable.bounds.width()
    val height = originDrawable.bounds.height()
    // A 90 degree turn of a 200x100 image gives 100x200. Each call rotates the bitmap currently
    // shown, so repeated calls add up.
    val rotateBitmap = Bitmap.createBitmap(originDrawable.toBitmap(), 0, 0 , width, height, matrix, true)
    val rotateBitmapDrawable = BitmapDrawable(this.resources, rotateBitmap)
    this.setImageDrawable(rotateBitmapDrawable)
}

fun getGlideCacheFile(
    url: String?,
    cacheSize: Long = 32000000L
): File? {
    if (url == null) {
        return null
    }
    // Rebuilds the key Glide uses for a url's source data with an empty signature, so only entries
    // written under that signature can be found.
    val key: Key = GlideUrl(url)
    val signature: Key = EmptySignature.obtain()
    val dataCacheKey = DataCacheKey(key, signature)
    val safeKeyGenerator = SafeKeyGenerator()
    val safeKey = safeKeyGenerator.getSafeKey(dataCacheKey)
    return try {
        // Glide writes its journal with app version 1; another version makes the library delete
        // Glide's whole cache folder.
        val diskLruCache: DiskLruCache =
            DiskLruCache.open(
                File(BaseApp.application.cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR),
                1,
                1,
                cacheSize
            )
        // null when the url has no cached entry; the cache is closed again, its file stays
        val value: DiskLruCache.Value? = diskLruCache.use { it[safeKey] }
        value?.getFile(0)
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}
