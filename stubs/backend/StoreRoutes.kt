// Part of the backend stand-in: Stores: api/shop/*, api/punch/*.
package backend

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

fun storeRoutes(b: Backend) {
    fun JsonObject.d(k: String) = get(k).asDouble
    // 门店所在地区及其各级上级 (areas 的 parentId 为 0 即国家)
    fun path(areaId: String) = generateSequence(areaId) { id -> b.rows("areas").firstOrNull { it.s("id") == id }?.s("parentId")?.takeIf { it != "0" } }.toList()
    fun inArea(shop: JsonObject, areaId: String) = areaId in path(shop.s("areaId"))
    fun areas(parentId: String?) = b.rows("areas").filter { it.s("parentId") == parentId }.map { a ->
        a.deepCopy().apply { remove("parentId"); addProperty("num", b.rows("shops").count { inArea(it, a.s("id")) }) }
    }
    fun shop(id: String?) = b.rows("shops").firstOrNull { it.s("id") == id } ?: throw ApiError(404, "门店不存在")
    fun today() = SimpleDateFormat("yyyy-MM-dd").format(Date())
    fun punched(userId: String?, shopId: String) = b.rows("punches").any { it.s("userId") == userId && it.s("shopId") == shopId && it.s("date") == today() }

    // areaId 为空时列出全部门店; 给出位置时按距离由近到远, 否则距离为 0
    b.route("api/shop/list") { call ->
        val areaId = call.str("areaId") ?: ""
        val lat = call.str("latitude")?.toDoubleOrNull()
        val lng = call.str("longitude")?.toDoubleOrNull()
        b.page(b.rows("shops").filter { areaId.isEmpty() || inArea(it, areaId) }.map { s ->
            JsonObject().apply {
                listOf("id", "shopName", "shopImg", "address", "latitude", "longitude").forEach { add(it, s.get(it)) }
                addProperty("distance", if (lat == null || lng == null) 0.0 else DistanceUtil.getDistance(LatLng(lat, lng), LatLng(s.d("latitude"), s.d("longitude"))))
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
