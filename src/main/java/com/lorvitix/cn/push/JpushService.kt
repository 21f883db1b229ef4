package com.lorvitix.cn.push

import cn.jpush.android.service.JCommonService

/**
 * 极光推送 JCommonService 服务
 */
class JpushService() : JCommonService()
