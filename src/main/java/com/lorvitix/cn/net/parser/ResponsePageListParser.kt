/*
 * Deserializes a status-wrapped body whose data is a PageBean of the requested type, stores any
 * access-token header in UserInfo, and throws ParserException when errCode is not 200.
 */
package com.lorvitix.cn.net.parser

import com.lorvitix.cn.model.BasePageListBean
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.net.exception.ParserException
import okhttp3.Response
import rxhttp.wrapper.annotation.Parser
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.parse.AbstractParser
import java.io.IOException
import java.lang.reflect.Type

@Parser(name = "ResponsePageList")
open class ResponsePageListParser<T : Any> : AbstractParser<PageBean<T>> {
    constructor() : super()
    constructor(type: Class<T>) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): PageBean<T> {

        /*wili-access-token*/
        val userToken = response.header("wili-access-token")
        userToken?.let {
            UserInfo.token = it
        }

        // mType is the element type captured by AbstractParser, so the body is read as
        // BasePageListBean of that type.
        val type: Type = ParameterizedTypeImpl[BasePageListBean::class.java, mType] //获取泛型类型
        val data: BasePageListBean<T> = convert(response, type)
        val pageBean: PageBean<T> = data.data

        // The header token has already been saved by this point, so it is kept even when this
        // throws.
        if (data.status.errCode != 200)
        //服务器请求成功，返回body对象字段code不为200
            throw ParserException(data.status)
        return pageBean
    }
}
