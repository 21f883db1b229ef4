// Stands in for the app's REST backend: a small working server (JDK HttpServer + Gson) with in-memory
// state seeded from seed.json. Tests and the start run it in-process on a free localhost port and point
// the app at it with the system property api.baseUrl.
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A member as text, "" when it is missing or null. */
fun JsonObject.s(k: String): String = get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""

/** An answer with a non-200 errCode and its message. */
class ApiError(val code: Int, message: String) : Exception(message)

/** One request: its parameters (query, form and JSON body merged), the caller's token and the path's {id}. */
class Call(val backend: Backend, val path: String, val params: JsonObject, val token: String, val pathId: String?) {
    /** Token to hand back in the wili-access-token header (a new session). */
    var newToken: String? = null

    fun str(name: String): String? = params.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun need(name: String): String = str(name)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "缺少参数 $name")
    fun int(name: String, default: Int = 0): Int = str(name)?.toIntOrNull() ?: default
    fun bool(name: String): Boolean = str(name)?.toBoolean() ?: false
    fun list(name: String): List<String> = (params.get(name) as? JsonArray)?.map { it.asString } ?: emptyList()

    /** The logged-in user, or errCode 506 as the app expects for a missing or stale token. */
    val user: JsonObject get() = userOrNull ?: throw ApiError(506, "登录已失效，请重新登录")
    val userOrNull: JsonObject? get() = backend.sessions[token]?.let { backend.userById(it) }
    val userId: String get() = user.get("id").asString

    /** Starts a session for [user] and returns the user as the app's LoginRsp. */
    fun login(user: JsonObject): JsonObject {
        val t = UUID.randomUUID().toString()
        backend.sessions[t] = user.get("id").asString
        newToken = t
        return backend.loginRsp(user)
    }
}

class Backend private constructor(private val server: HttpServer) {

    val baseUrl = "http://${server.address.address.hostAddress}:${server.address.port}/"
    private val routes = LinkedHashMap<String, (Call) -> Any?>()
    val gson: Gson = GsonBuilder().serializeNulls().create()
    val log: MutableList<String> = CopyOnWriteArrayList()
    val sessions = ConcurrentHashMap<String, String>()
    /** Files put by the COS stand-in, by path. */
    val files = ConcurrentHashMap<String, ByteArray>()
    /** The seed data, {base} replaced by this server's URL; each route set keeps its state in it. */
    val db: JsonObject = JsonParser.parseString(
        Backend::class.java.getResource("seed.json")!!.readText().replace("{base}", baseUrl)).asJsonObject

    init {
        for ((t, id) in db.getAsJsonObject("sessions").entrySet()) sessions[t] = id.asString
        server.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        Routes.all.forEach { it(this) }
    }

    fun route(path: String, handler: (Call) -> Any?) { routes[path] = handler }

    fun log(line: String) { synchronized(log) { log += line }; println("[backend] $line") }

    fun table(name: String): JsonArray = db.getAsJsonArray(name)
    fun rows(name: String): List<JsonObject> = table(name).map { it.asJsonObject }
    fun userById(id: String): JsonObject? = rows("users").firstOrNull { it.get("id").asString == id }

    /** The user as the app's LoginRsp (without the password). */
    fun loginRsp(user: JsonObject): JsonObject = user.deepCopy().apply { remove("password") }

    /** A page as the app reads it: {array, count, offset, page, total, totalPageNo}; pages count from 1. */
    fun page(items: List<JsonElement>, call: Call): JsonObject {
        val count = call.int("count", 10).coerceAtLeast(1)
        val page = call.int("page", 1).coerceAtLeast(1)
        val from = ((page - 1) * count).coerceAtMost(items.size)
        return JsonObject().apply {
            add("array", JsonArray().apply { items.subList(from, (from + count).coerceAtMost(items.size)).forEach { add(it) } })
            addProperty("count", count); addProperty("offset", from); addProperty("page", page)
            addProperty("total", items.size); addProperty("totalPageNo", (items.size + count - 1) / count)
        }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trimStart('/')
        try {
            if (path.startsWith("files/")) return serveFile(ex, path)
            val params = JsonObject()
            ex.requestURI.rawQuery?.let { parseForm(it, params) }
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            if (body.isNotBlank()) {
                if (type.contains("json")) JsonParser.parseString(body).asJsonObject.entrySet().forEach { (k, v) -> params.add(k, v) }
                else parseForm(body, params)
            }
            val (handler, id) = find(path) ?: return reply(ex, 404, null, ApiError(404, "没有这个接口: $path"))
            val call = Call(this, path, params, ex.requestHeaders.getFirst("wili-access-token") ?: "", id)
            log("${ex.requestMethod} $path $params")
            val data = try { handler(call) } catch (e: ApiError) { return reply(ex, 200, call.newToken, e) }
            reply(ex, 200, call.newToken, null, data)
        } catch (e: Exception) {
            e.printStackTrace()
            reply(ex, 500, null, ApiError(500, e.toString()))
        }
    }

    private fun find(path: String): Pair<(Call) -> Any?, String?>? {
        routes[path]?.let { return it to null }
        val cut = path.lastIndexOf('/')
        return routes[path.substring(0, cut + 1) + "{id}"]?.let { it to path.substring(cut + 1) }
    }

    private fun parseForm(s: String, into: JsonObject) = s.split('&').filter { it.isNotEmpty() }.forEach {
        val kv = it.split('=', limit = 2)
        into.addProperty(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8"))
    }

    private fun reply(ex: HttpExchange, http: Int, token: String?, error: ApiError?, data: Any? = null) {
        val status = JsonObject().apply { addProperty("errCode", error?.code ?: 200); addProperty("message", error?.message ?: "success") }
        val json = JsonObject().apply { add("data", if (error != null) JsonNull.INSTANCE else gson.toJsonTree(data)); add("status", status) }
        if (token != null) ex.responseHeaders.add("wili-access-token", token)
        ex.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        send(ex, http, gson.toJson(json).toByteArray())
    }

    private fun serveFile(ex: HttpExchange, path: String) {
        if (ex.requestMethod == "PUT") {
            files[path] = ex.requestBody.readBytes()
            log("PUT $path (${files[path]!!.size} bytes)")
            return send(ex, 200, ByteArray(0))
        }
        val bytes = files[path] ?: Placeholder.png(path) ?: return send(ex, 404, ByteArray(0))
        send(ex, 200, bytes)
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray) {
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** A new id for a row. */
    fun nextId(): Long = db.get("nextId").asLong.also { db.addProperty("nextId", it + 1) }

    /**
     * Adds a message for [userId] (type 1 system, 2 comment; subtype as the app's MessageBean reads it),
     * as the app's own actions do; [extra] holds messageInformationInfo / messagePrizeInfo / commentUserInfo.
     */
    fun addMessage(userId: String, type: Int, subtype: Int, correlationId: Long, title: String, content: String, extra: JsonObject? = null): JsonObject =
        (extra?.deepCopy() ?: JsonObject()).apply {
            addProperty("id", nextId()); addProperty("userId", userId); addProperty("type", type); addProperty("subtype", subtype)
            addProperty("correlationId", correlationId); addProperty("title", title); addProperty("content", content)
            addProperty("createdAt", System.currentTimeMillis()); addProperty("ifRead", false)
            table("messages").add(this)
        }

    fun stop() = server.stop(0)

    companion object {
        /** Starts a fresh server with the seed data on a free localhost port. */
        fun start(): Backend = Backend(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also { it.start() })
    }
}
