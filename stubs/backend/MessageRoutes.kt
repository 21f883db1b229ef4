// Part of the backend stand-in: Messages (issue 9): api/message/*.
package backend

fun messageRoutes(b: Backend) {
    // Marks the user's message id read, or all of them with ifAll
    b.route("api/message/setRead") { call ->
        val userId = call.userId
        val all = call.bool("ifAll")
        b.table("messages").map { it.asJsonObject }.filter { it.get("userId").asString == userId && (all || it.get("id").asString == call.str("id")) }
            .forEach { it.addProperty("ifRead", true) }
        "success"
    }
    b.route("api/message/getNotReadMessageNum") { call ->
        mapOf("messageTotal" to b.table("messages").map { it.asJsonObject }
            .count { it.get("userId").asString == call.userId && !it.get("ifRead").asBoolean })
    }
}
