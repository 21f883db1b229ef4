// Stand-in for Matisse's Item: one image of the device's MediaStore, as the picker and its filters see it.
package com.zhihu.matisse.internal.entity

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

class Item(val id: Long, val mimeType: String, val size: Long) {
    val contentUri: Uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
}
