// Stand-in for Matisse's MimeType: the image types the picker lists.
package com.zhihu.matisse

import java.util.EnumSet

enum class MimeType(val mimeTypeName: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp");

    companion object {
        fun ofImage(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)
    }
}
