/*
 * Pairs a list of T items with a BaseBean status.
 */
package com.lorvitix.cn.model

import java.io.Serializable

data class BaseListBean<T>(val data: List<T>, val status: BaseBean.StatusBean): Serializable
