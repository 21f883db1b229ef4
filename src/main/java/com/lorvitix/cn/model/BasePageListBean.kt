/*
 * Pairs a PageBean of T items with a BaseBean status.
 */
package com.lorvitix.cn.model

import com.lorvitix.cn.model.news.PageBean
import java.io.Serializable

data class BasePageListBean<T>(val data: PageBean<T>, val status: BaseBean.StatusBean): Serializable
