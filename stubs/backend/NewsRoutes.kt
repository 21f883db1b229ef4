// Part of the backend stand-in: News and comments: api/information/*, api/comment/*.
// Tables: news, newsCollects {userId, informationId}, comments (a reply has commentId, relevanceId and
// byReplyNickName), commentLikes {userId, commentId}, commentReports.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun newsRoutes(b: Backend) {
    fun news(id: String) = b.rows("news").firstOrNull { it.s("id") == id } ?: throw ApiError(404, "资讯不存在")
    fun comment(id: String) = b.rows("comments").firstOrNull { it.s("id") == id } ?: throw ApiError(404, "评论不存在")
    fun collected(uid: String?, id: String) = b.rows("newsCollects").any { it.s("userId") == uid && it.s("informationId") == id }
    fun likes(id: String) = b.rows("commentLikes").filter { it.s("commentId") == id }
    fun repliesOf(id: String) = b.rows("comments").filter { it.get("commentId")?.asString == id }
    fun newsRow(n: JsonObject) = n.deepCopy().apply { remove("content"); remove("shareNum") }

    // A comment or a reply as the app reads it (CommentBean / ReplyBean), seen by the caller.
    fun view(c: JsonObject, call: Call) = c.deepCopy().apply {
        val me = call.userOrNull?.get("id")?.asString
        val id = c.s("id")
        addProperty("userId", c.s("userId").toLong())
        addProperty("like", likes(id).size)
        addProperty("ifLike", likes(id).any { it.s("userId") == me })
        addProperty("ifOwn", c.s("userId") == me)
        if (!c.has("commentId")) {
            val replies = repliesOf(id)
            addProperty("replyNum", replies.size)
            add("replyUserName", JsonArray().apply { replies.map { it.s("nickName") }.distinct().forEach { add(it) } })
        }
    }

    fun newComment(call: Call, extra: JsonObject.() -> Unit): JsonObject {
        val u = call.user
        val content = call.str("content")?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "请输入内容")
        return JsonObject().apply {
            addProperty("id", b.nextId()); addProperty("content", content); addProperty("createdAt", System.currentTimeMillis())
            addProperty("userId", u.s("id")); addProperty("nickName", u.s("nickName")); addProperty("headImgUrl", u.s("headImgUrl"))
            extra()
            b.table("comments").add(this)
        }
    }

    b.route("api/information/pager") { call -> b.page(b.rows("news").sortedByDescending { it.get("issueTime").asLong }.map { newsRow(it) }, call) }
    b.route("api/information/get") { call ->
        val n = news(call.need("id"))
        n.deepCopy().apply {
            addProperty("like", b.rows("newsCollects").count { it.s("informationId") == n.s("id") })
            addProperty("ifLike", collected(call.userOrNull?.get("id")?.asString, n.s("id")))
        }
    }
    b.route("api/information/collect") { call ->
        val id = news(call.need("id")).s("id")
        if (!collected(call.userId, id)) b.table("newsCollects").add(JsonObject().apply { addProperty("userId", call.userId); addProperty("informationId", id) })
        "收藏成功"
    }
    b.route("api/information/cancelCollect") { call ->
        val id = call.need("id")
        b.table("newsCollects").removeAll { it.asJsonObject.s("userId") == call.userId && it.asJsonObject.s("informationId") == id }
        "已取消收藏"
    }
    b.route("api/information/pagerCollect") { call ->
        val ids = b.rows("newsCollects").filter { it.s("userId") == call.userId }.map { it.s("informationId") }.reversed()
        b.page(ids.mapNotNull { id -> b.rows("news").firstOrNull { it.s("id") == id }?.let { newsRow(it) } }, call)
    }
    b.route("api/information/shareSucceed") { call ->
        val n = news(call.need("id"))
        n.addProperty("shareNum", n.get("shareNum").asInt + 1)
        b.baseUrl + "h5/news?from=app"
    }

    b.route("api/comment/pager") { call ->
        val all = b.rows("comments").filter { !it.has("commentId") && it.s("informationId") == call.need("informationId") }
            .sortedByDescending { it.get("createdAt").asLong }
        val sorted = if (call.int("sort", 1) == 1) all.sortedByDescending { likes(it.s("id")).size } else all
        b.page(sorted.map { view(it, call) }, call)
    }
    b.route("api/comment/get") { call -> view(comment(call.need("id")), call) }
    b.route("api/comment/add") { call ->
        news(call.need("informationId"))
        newComment(call) { addProperty("informationId", call.need("informationId")) }
        "评论成功"
    }
    b.route("api/comment/addReply") { call ->
        val parent = comment(call.need("commentId"))
        val target = comment(call.str("relevanceId")?.takeIf { it.isNotEmpty() } ?: parent.s("id"))
        val reply = newComment(call) {
            addProperty("commentId", parent.s("id")); addProperty("relevanceId", target.s("id"))
            addProperty("byReplyNickName", if (target === parent) "" else target.s("nickName"))
        }
        if (target.s("userId") != call.userId) b.addMessage(target.s("userId"), 2, 5, parent.get("id").asLong, "评论回复", reply.s("content"),
            JsonObject().apply {
                add("commentUserInfo", JsonObject().apply {
                    addProperty("nickName", reply.s("nickName")); addProperty("commentContent", reply.s("content"))
                    addProperty("headImgUrl", reply.s("headImgUrl")); addProperty("byReplyNickName", target.s("nickName"))
                    addProperty("commentCreatedAt", reply.get("createdAt").asLong)
                })
            })
        "回复成功"
    }
    b.route("api/comment/like") { call ->
        val id = comment(call.need("id")).s("id")
        if (likes(id).none { it.s("userId") == call.userId })
            b.table("commentLikes").add(JsonObject().apply { addProperty("userId", call.userId); addProperty("commentId", id) })
        "点赞成功"
    }
    b.route("api/comment/cancelLike") { call ->
        val id = call.need("id")
        b.table("commentLikes").removeAll { it.asJsonObject.s("commentId") == id && it.asJsonObject.s("userId") == call.userId }
        "取消点赞成功"
    }
    b.route("api/comment/delete") { call ->
        val c = comment(call.need("id"))
        if (c.s("userId") != call.userId) throw ApiError(403, "只能删除自己的评论")
        b.table("comments").removeAll { it.asJsonObject == c || it.asJsonObject.get("commentId")?.asString == c.s("id") }
        "删除成功"
    }
    b.route("api/comment/pagerReply") { call ->
        b.page(repliesOf(comment(call.need("commentId")).s("id")).sortedByDescending { it.get("createdAt").asLong }.map { view(it, call) }, call)
    }
    b.route("api/comment/report") { call ->
        comment(call.need("id"))
        b.table("commentReports").add(JsonObject().apply {
            addProperty("userId", call.userId); addProperty("commentId", call.need("id"))
            addProperty("informationId", call.str("informationId") ?: ""); addProperty("cause", call.need("cause"))
        })
        "举报成功"
    }
}
