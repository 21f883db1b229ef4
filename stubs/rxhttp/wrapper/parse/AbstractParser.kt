// Stands in for RxHttp 2.x's rxhttp.wrapper.parse.AbstractParser (Gson conversion of a response body).
package rxhttp.wrapper.parse

import com.google.gson.Gson
import okhttp3.Response
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class AbstractParser<T> {
    protected val mType: Type

    /** T is read from the generic superclass of the (anonymous) subclass, e.g. `object : ResponseParser<Bean>() {}`. */
    constructor() {
        mType = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    }

    constructor(type: Type) {
        mType = type
    }

    abstract fun onParse(response: Response): T

    protected fun <R> convert(response: Response, type: Type): R = Gson().fromJson(response.body!!.string(), type)
}
