/*
 * Declares a ResponseParser typed to PrizeListBean for the prize detail request.
 */
package com.lorvitix.cn.ui.mine.apply_prize.detail

import com.lorvitix.cn.model.integral.PrizeListBean
import com.lorvitix.cn.net.parser.ResponseParser

class PrizeListParser : ResponseParser<PrizeListBean>()
