/*
 * Turns request failures into an integer code and a display message, mapping network, HTTP,
 * parsing and server-status errors separately.
 */
package com.lorvitix.cn.net.exception

import com.google.gson.JsonSyntaxException
import com.lorvitix.cn.bus.LiveDataBus

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.TimeoutCancellationException

import rxhttp.wrapper.exception.HttpStatusCodeException

/**
 * 描 述 : 错误code 获取Extension
 */
fun Throwable.getCode(): Int {
    // Both cases become strings so one parse handles them; a null errCode becomes "null", fails
    // parsing, and yields -1.
    val errorCode = when (this) {
        is HttpStatusCodeException -> statusCode
        is ParserException -> errCode.toString()
        else -> "-1"
    }
    return try {
        errorCode.toInt()
    } catch (e: Exception) {
        -1
    }
}

/**
 * 获取Throwable 的错误信息
 */
fun Throwable.getMsg(): String? {
    return when (this) {
        is UnknownHostException -> {
            "当前无网络，请检查你的网络设置"
        }
        is SocketTimeoutException, is TimeoutException, is TimeoutCancellationException -> {
            "连接超时,请稍后再试"
        }
        is ConnectException -> {
            "网络不给力，请稍候重试！"
        }
        is HttpStatusCodeException -> {
            "$statusCode 异常"
        }
        is JsonSyntaxException -> {
            "数据解析失败,请检查数据是否正确"
        }
        is ParserException -> {
            // Reading the message for code 506 also posts LOG_OUT on the bus.
            if (errCode != null && errCode == 506) {
                LiveDataBus.postBus("LOG_OUT")
            }
            // Falls back to the code as text, which reads "null" when both are absent.
            message ?: errCode.toString()
        }
        else -> {
            "请求失败，请稍后再试"
        }
    }
}
