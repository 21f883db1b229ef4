package com.lorvitix.cn.ui.mine.message.system

import com.lorvitix.cn.net.parser.ResponseParser

/**
 * 设置系统消息已读接口的返回数据解析器
 */
class ReadSystemMessageParser : ResponseParser<String>()
