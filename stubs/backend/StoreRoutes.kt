// Part of the backend stand-in: Stores (issue 12): api/shop/*, api/punch/*.
package backend

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

fun storeRoutes(b: Backend) {
    fun rows(table: String) = b.table(table).map { it.asJsonObject }
    fun JsonObject.s(k: String): String = get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""
    fun JsonObject.d(k: String) = get(k).asDouble
    // 门店所在地区及其各级上级 (areas 的 parentId 为 0 即国家)
    fun path(areaId: String) = generateSequence(areaId) { id -> rows("areas").firstOrNull { it.s("id") == id }?.s("parentId")?.takeIf { it != "0" } }.toList()
    fun inArea(shop: JsonObject, areaId: String) = areaId in path(shop.s("areaId"))
    fun areas(parentId: String?) = rows("areas").filter { it.s("parentId") == parentId }.map { a ->
        a.deepCopy().apply { remove("parentId"); addProperty("num", rows("shops").count { inArea(it, a.s("id")) }) }
    }
    fun shop(id: String?) = rows("shops").firstOrNull { it.s("id") == id } ?: throw ApiError(404, "门店不存在")
    fun today() = SimpleDateFormat("yyyy-MM-dd").format(Date())
    fun punched(userId: String?, shopId: String) = rows("punches").any { it.s("userId") == userId && it.s("shopId") == shopId && it.s("date") == today() }
    // 两点间的球面距离 (米)
    fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val h = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lng2 - lng1) / 2).pow(2)
        return 2 * 6371000.0 * asin(sqrt(h))
    }

    // areaId 为空时列出全部门店; 给出位置时按距离由近到远, 否则距离为 0
    b.route("api/shop/list") { call ->
        val areaId = call.str("areaId") ?: ""
        val lat = call.str("latitude")?.toDoubleOrNull()
        val lng = call.str("longitude")?.toDoubleOrNull()
        b.page(rows("shops").filter { areaId.isEmpty() || inArea(it, areaId) }.map { s ->
            JsonObject().apply {
                listOf("id", "shopName", "shopImg", "address", "latitude", "longitude").forEach { add(it, s.get(it)) }
                addProperty("distance", if (lat == null || lng == null) 0.0 else metres(lat, lng, s.d("latitude"), s.d("longitude")))
            }
        }.sortedBy { it.d("distance") }, call)
    }
    b.route("api/shop/get/{id}") { call ->
        shop(call.pathId).deepCopy().apply { remove("areaId"); addProperty("todayPunchClock", punched(call.userOrNull?.s("id"), s("id"))) }
    }
    b.route("api/shop/get/firstAreaList") { areas("0") }
    b.route("api/shop/get/secondAreaList/{id}") { call -> areas(call.pathId) }
    b.route("api/shop/get/thirdAreaList/{id}") { call -> areas(call.pathId) }
    // 每人每店每天一次
    b.route("api/punch/punch/{id}") { call ->
        val shop = shop(call.pathId)
        if (!shop.get("ifPunchClock").asBoolean) throw ApiError(400, "该门店不支持打卡")
        if (punched(call.userId, shop.s("id"))) throw ApiError(400, "今天已在该门店打过卡")
        b.table("punches").add(JsonObject().apply { addProperty("userId", call.userId); addProperty("shopId", shop.s("id")); addProperty("date", today()) })
        "success"
    }
}
