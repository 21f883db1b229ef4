/*
 * Pairs one page of score orders with the user's integral value, kept serializable.
 */
package com.lorvitix.cn.model.integral

import com.lorvitix.cn.model.news.PageBean

import java.io.Serializable

data class IntegralDetailBean(
    val pagerRsp: PageBean<IntegralListBean.ScoreOrder>,
    val userIntegral: Int
): Serializable
