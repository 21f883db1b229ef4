// Stands in for RxHttp 2.x's rxhttp.wrapper.entity.ParameterizedTypeImpl (ParameterizedTypeImpl[raw, arg]).
package rxhttp.wrapper.entity

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object ParameterizedTypeImpl {
    operator fun get(rawType: Type, actualType: Type): Type = TypeToken.getParameterized(rawType, actualType).type
}
