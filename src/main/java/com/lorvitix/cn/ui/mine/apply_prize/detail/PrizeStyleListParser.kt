/*
 * Declares a ResponseParser typed to PrizeStyleListBean for the prize style request.
 */
package com.lorvitix.cn.ui.mine.apply_prize.detail

import com.lorvitix.cn.model.integral.PrizeStyleListBean
import com.lorvitix.cn.net.parser.ResponseParser

class PrizeStyleListParser : ResponseParser<PrizeStyleListBean>()
