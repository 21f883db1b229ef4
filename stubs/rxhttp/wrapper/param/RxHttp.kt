// Stands in for RxHttp 2.x's rxhttp.wrapper.param (RxHttp, Param, Method) and for the code that rxhttp-compiler
// generates from the app's @DefaultDomain field and @Parser classes (base URL, awaitResponse* extensions); over OkHttp.
package rxhttp.wrapper.param

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.net.baseReleaseUrl
import com.lorvitix.cn.net.parser.ResponseListParser
import com.lorvitix.cn.net.parser.ResponsePageListParser
import com.lorvitix.cn.net.parser.ResponseParser
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import rxhttp.IAwait
import rxhttp.await
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.parse.AbstractParser

enum class Method {
    GET, POST;

    fun isGet() = this == GET
    fun isPost() = this == POST
}

/** A request's method, path, headers and parameters; a POST sends the parameters as JSON when [json], else as a form. */
class Param(val method: Method, val url: String, val json: Boolean) {
    val headers = Headers.Builder()
    val params = LinkedHashMap<String, Any?>()

    fun addHeader(key: String, value: String) = apply { headers.add(key, value) }
}

class RxHttp private constructor(private val param: Param) {

    /** A query parameter for GET, a form field for postForm, a JSON member (any Gson value) for postJson. */
    fun add(key: String, value: Any?) = apply { param.params[key] = value }

    /** Adds every member of a JSON object string. */
    fun addAll(json: String) = apply { JsonParser.parseString(json).asJsonObject.entrySet().forEach { param.params[it.key] = it.value } }

    fun asBitmap(): IAwait<Bitmap> = object : IAwait<Bitmap> {
        override suspend fun await() = this@RxHttp.await(object : AbstractParser<Bitmap>(Bitmap::class.java) {
            override fun onParse(response: Response): Bitmap = BitmapFactory.decodeStream(response.body!!.byteStream())
        })
    }

    /** Runs the request (blocking); a relative path is resolved against `api.baseUrl`, read per request, or [baseReleaseUrl]. */
    internal fun execute(): Response {
        val p = onParamAssembly?.invoke(param) ?: param
        val url = (System.getProperty("api.baseUrl") ?: baseReleaseUrl).toHttpUrl().resolve(p.url)!!
        val body = when {
            p.method.isGet() -> null
            p.json -> Gson().toJson(p.params).toRequestBody("application/json; charset=utf-8".toMediaType())
            else -> FormBody.Builder().apply { p.params.forEach { (k, v) -> add(k, "${v ?: ""}") } }.build()
        }
        val httpUrl = if (body != null) url else url.newBuilder().apply { p.params.forEach { (k, v) -> addQueryParameter(k, v?.toString()) } }.build()
        val response = client.newCall(Request.Builder().url(httpUrl).headers(p.headers.build()).method(p.method.name, body).build()).execute()
        if (debug) println("RxHttp: ${p.method} $httpUrl -> ${response.code}")
        if (!response.isSuccessful) {
            response.close()
            throw HttpStatusCodeException(response.code.toString())
        }
        return response
    }

    companion object {
        private val client = OkHttpClient()
        private var debug = false
        private var onParamAssembly: ((Param) -> Param)? = null

        fun setDebug(debug: Boolean) {
            this.debug = debug
        }

        /** Called on each request's Param just before it is sent. */
        fun setOnParamAssembly(assembly: (Param) -> Param) {
            onParamAssembly = assembly
        }

        fun get(url: String, vararg formatArgs: Any?) = RxHttp(Param(Method.GET, if (formatArgs.isEmpty()) url else url.format(*formatArgs), false))
        fun postJson(url: String) = RxHttp(Param(Method.POST, url, true))
        fun postForm(url: String) = RxHttp(Param(Method.POST, url, false))
    }
}

suspend inline fun <reified T : Any> RxHttp.awaitResponse(): T = await(ResponseParser(T::class.java))
suspend inline fun <reified T : Any> RxHttp.awaitResponseList(): List<T> = await(ResponseListParser(T::class.java))
suspend inline fun <reified T : Any> RxHttp.awaitResponsePageList(): PageBean<T> = await(ResponsePageListParser(T::class.java))
