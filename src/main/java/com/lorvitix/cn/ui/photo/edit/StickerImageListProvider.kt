package com.lorvitix.cn.ui.photo.edit

import com.lorvitix.cn.R

/**
 * The stickers offered on the sticker screen, as drawable resource ids in display order.
 */
object StickerImageListProvider : List<Int> by listOf(
    R.mipmap.sa_sticker_1,
    R.mipmap.sa_sticker_2,
    R.mipmap.sa_sticker_3,
    R.mipmap.sa_sticker_4,
    R.mipmap.sa_sticker_5,
    R.mipmap.sa_sticker_6
)
