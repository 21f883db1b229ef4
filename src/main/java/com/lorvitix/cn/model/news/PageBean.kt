/*
 * Wraps one page of items of type T in a MutableList, alongside read-only paging counters.
 */
package com.lorvitix.cn.model.news

import java.io.Serializable

data class PageBean<T>(
    val array: MutableList<T>,
    val count: Int,
    val offset: Int,
    val page: Int,
    val total: Int,
    val totalPageNo: Int
):Serializable
