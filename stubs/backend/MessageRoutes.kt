// Part of the backend stand-in: Messages: api/message/*.
package backend

import com.google.gson.JsonObject

fun messageRoutes(b: Backend) {
    fun mine(call: Call) = b.rows("messages").filter { it.get("userId").asString == call.userId }
    fun one(call: Call) = mine(call).firstOrNull { it.get("id").asString == call.need("id") } ?: throw ApiError(404, "消息不存在")

    // 评论消息没有未读标记: listing them reads them
    b.route("api/message/pager") { call ->
        val type = call.int("type", 1)
        b.page(mine(call).filter { it.get("type").asInt == type }.sortedByDescending { it.get("createdAt").asLong }, call).also { page ->
            if (type == 2) page.getAsJsonArray("array").forEach { it.asJsonObject.addProperty("ifRead", true) }
        }
    }
    b.route("api/message/setRead") { call ->
        (if (call.bool("ifAll")) mine(call) else listOf(one(call))).forEach { it.addProperty("ifRead", true) }
        null
    }
    b.route("api/message/delete") { call -> b.table("messages").remove(one(call)); null }
    b.route("api/message/getNotReadMessageNum") { call ->
        val type = call.int("type")
        JsonObject().apply { addProperty("messageTotal", mine(call).count { !it.get("ifRead").asBoolean && (type == 0 || it.get("type").asInt == type) }) }
    }
}
