// Part of the backend stand-in: Messages (issue 9): api/message/*.
package backend

fun messageRoutes(b: Backend) {
    b.route("api/message/getNotReadMessageNum") { call ->
        mapOf("messageTotal" to b.table("messages").map { it.asJsonObject }
            .count { it.get("userId").asString == call.userId && !it.get("ifRead").asBoolean })
    }
}
