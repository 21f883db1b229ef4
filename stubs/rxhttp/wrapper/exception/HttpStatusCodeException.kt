// Stands in for RxHttp 2.x's HttpStatusCodeException (thrown for a non-2xx HTTP status).
package rxhttp.wrapper.exception

import java.io.IOException

class HttpStatusCodeException(val statusCode: String) : IOException("HTTP $statusCode")
