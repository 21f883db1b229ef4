/*
 * Enum of five share destinations; the constant names are Chinese text and are used as they stand.
 */
package com.lorvitix.cn.share

enum class ShareAction {
    微信,朋友圈,QQ,QQ空间,微博
}
