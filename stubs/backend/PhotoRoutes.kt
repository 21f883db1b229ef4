// Part of the backend stand-in: Photo album and mood cards: api/photoAlbum/*, api/moodCard/*.
// Tables: dollPrefectures (zones), dollSeries (an album: baseInfo and its dolls), moodCards {userId, dollId, ...}.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

fun photoRoutes(b: Backend) {
    fun cardOf(uid: String?, dollId: String) = b.rows("moodCards").firstOrNull { it.s("userId") == uid && it.s("dollId") == dollId }

    // The card's text and pictures as sent: up to 140 characters, one to five pictures.
    fun fill(card: JsonObject, call: Call) = card.apply {
        val text = call.str("moodText")?.trim().orEmpty()
        val pics = call.list("userPicList")
        if (text.isEmpty() || text.length > 140) throw ApiError(400, "心情内容需在1到140字之间")
        if (pics.isEmpty() || pics.size > 5) throw ApiError(400, "请选择1到5张图片")
        addProperty("moodText", text)
        add("userPicList", JsonArray().apply { pics.forEach { add(it) } })
        addProperty("moodCardImg", pics[0])
    }

    // An empty dollCategoryId (the photo tab's) means every zone.
    b.route("api/photoAlbum/pagerDollPrefecture") { call ->
        val category = call.str("dollCategoryId").orEmpty()
        b.page(b.rows("dollPrefectures").filter { category.isEmpty() || it.s("categoryId") == category }.sortedBy { it.get("sort").asInt }, call)
    }
    b.route("api/photoAlbum/pagerDollSeries") { call ->
        val uid = call.userOrNull?.s("id")
        b.page(b.rows("dollSeries").filter { it.getAsJsonObject("baseInfo").s("prefectureId") == call.need("prefectureId") }.map { series ->
            series.deepCopy().apply { getAsJsonArray("dollRspList").forEach { d -> d.asJsonObject.run { addProperty("hasMoodCard", cardOf(uid, s("id")) != null) } } }
        }, call)
    }
    b.route("api/moodCard/getWhenLogin") { call -> cardOf(call.userId, call.need("dollId")) ?: throw ApiError(404, "还没有心情卡") }
    // A visit: someone opens the card by its id.
    b.route("api/moodCard/get") { call ->
        val card = b.rows("moodCards").firstOrNull { it.s("id") == call.need("id") } ?: throw ApiError(404, "心情卡不存在")
        card.apply { addProperty("viewNum", get("viewNum").asInt + 1) }
    }
    b.route("api/moodCard/create") { call ->
        val dollId = call.need("dollId")
        if (b.rows("dollSeries").none { s -> s.getAsJsonArray("dollRspList").any { it.asJsonObject.s("id") == dollId } }) throw ApiError(404, "娃娃不存在")
        if (cardOf(call.userId, dollId) != null) throw ApiError(400, "这个娃娃已有心情卡")
        val id = b.nextId()
        b.table("moodCards").add(fill(JsonObject(), call).apply {
            addProperty("id", id); addProperty("dollId", dollId.toLong()); addProperty("userId", call.userId.toLong()); addProperty("viewNum", 0)
            addProperty("createdAt", SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date()))
            addProperty("qrCodeUrl", "${b.baseUrl}files/img/qr_$id.png"); addProperty("shareUrl", "${b.baseUrl}share/moodCard?from=app")
        })
        id.toString()
    }
    b.route("api/moodCard/update") { call ->
        val card = b.rows("moodCards").firstOrNull { it.s("id") == call.need("id") && it.s("userId") == call.userId } ?: throw ApiError(404, "心情卡不存在")
        fill(card, call)
        card.s("id")
    }
}
