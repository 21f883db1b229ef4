// Stand-in for Matisse's GlideEngine: loads the picker's thumbnails with Glide.
package com.zhihu.matisse.engine.impl

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide

class GlideEngine {
    fun loadThumbnail(context: Context, resize: Int, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).override(resize).centerCrop().into(imageView)
    }
}
