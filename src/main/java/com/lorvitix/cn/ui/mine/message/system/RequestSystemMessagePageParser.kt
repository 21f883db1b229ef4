package com.lorvitix.cn.ui.mine.message.system

import com.lorvitix.cn.model.message.MessageBean
import com.lorvitix.cn.net.parser.ResponsePageListParser

/**
 * 系统消息分页接口的返回数据解析器
 */
class RequestSystemMessagePageParser : ResponsePageListParser<MessageBean>()
