package com.lorvitix.cn.ui.mine.message.system

import com.lorvitix.cn.net.parser.ResponseParser

/**
 * 删除系统消息接口的返回数据解析器
 */
class DeleteSystemMessageParser : ResponseParser<String>()
