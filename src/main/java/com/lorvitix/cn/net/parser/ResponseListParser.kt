/*
 * Deserializes a status-wrapped body whose data is a list of the requested type, stores any
 * access-token header in UserInfo, and throws ParserException when errCode is not 200.
 */
package com.lorvitix.cn.net.parser

import com.lorvitix.cn.model.BaseListBean
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.net.exception.ParserException
import okhttp3.Response
import rxhttp.wrapper.annotation.Parser
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.parse.AbstractParser
import java.io.IOException
import java.lang.reflect.Type

/**
 * 描    述：解析具有BaseBean格式的数据,只不过data字段类型是List
 */

@Parser(name = "ResponseList")
open class ResponseListParser<T : Any> : AbstractParser<List<T>> {

    constructor() : super()
    constructor(type: Class<T>) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): List<T> {
        /*wili-access-token*/
        val userToken = response.header("wili-access-token")
        // The token is stored before the status check, so error responses still update it.
        userToken?.let {
            UserInfo.token = it
        }


        val type: Type = ParameterizedTypeImpl[BaseListBean::class.java, mType] //获取泛型类型
        val data: BaseListBean<T> = convert(response, type)
        // data为空且期望类型为String时，用status中的message作为列表内容
        val t = data.data ?: if (mType == String::class.java) ArrayList<Any?>(1).run {
            repeat(1) {
                add(data.status.message)
            }
            this as List<T>
        } else null
        if (data.status.errCode != 200)
        //服务器请求成功，返回body对象字段code不为200,说明数据有误，可以根据需求进行自定义异常
            throw ParserException(data.status)
        // Reached only when errCode is 200, so error bodies surface as ParserException before the
        // null assertion runs.
        return t!!
    }
}
