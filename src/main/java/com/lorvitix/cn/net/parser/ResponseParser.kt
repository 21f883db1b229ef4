/*
 * Deserializes a status-wrapped body into its data of the requested type, stores any access-token
 * header in UserInfo, and throws ParserException when errCode is not 200.
 */
package com.lorvitix.cn.net.parser

import com.lorvitix.cn.model.BaseBean
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.net.exception.ParserException
import okhttp3.Response
import rxhttp.wrapper.annotation.Parser
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.parse.AbstractParser
import java.io.IOException
import java.lang.reflect.Type

@Parser(name = "Response")
open class ResponseParser<T : Any> : AbstractParser<T> {
    constructor() : super()

    constructor(type: Class<T>) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): T {


        /*wili-access-token*/
        val userToken = response.header("wili-access-token")
        userToken?.let {
            UserInfo.token = it
        }

        val type: Type = ParameterizedTypeImpl[BaseBean::class.java, mType] //获取泛型类型
        val data: BaseBean<T> = convert(response, type)
        // When data is null and String is requested, status.message is returned instead, so a body
        // holding only a status still yields its message.
        val t = data.data ?: if (mType == String::class.java) data.status.message as T else null
        if (data.status.errCode != 200)
        //服务器请求成功，返回body对象字段code不为200,说明数据有误，可以根据需求进行自定义异常
            throw ParserException(data.status)
        // Non-String requests with null data get here only when errCode is 200.
        return t!!
    }
}
