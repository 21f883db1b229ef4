/*
 * Declares a ResponseParser typed to String for the exchange request.
 */
package com.lorvitix.cn.ui.mine.apply_prize.detail

import com.lorvitix.cn.net.parser.ResponseParser

class ApplyPrizeStringParser : ResponseParser<String>()
