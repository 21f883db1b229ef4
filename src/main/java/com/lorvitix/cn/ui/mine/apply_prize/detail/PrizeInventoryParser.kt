/*
 * Declares a ResponseParser typed to Int for the style inventory request.
 */
package com.lorvitix.cn.ui.mine.apply_prize.detail

import com.lorvitix.cn.net.parser.ResponseParser

class PrizeInventoryParser : ResponseParser<Int>()
