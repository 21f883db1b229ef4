// Part of the backend stand-in: Points, mileage, prizes, warehouse: api/score/*, api/mileage/*, api/prize/*, api/storehouse/*.
package backend

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

fun pointsRoutes(b: Backend) {
    fun JsonObject.i(k: String) = get(k).asInt
    fun row(table: String, id: String?) = b.rows(table).firstOrNull { it.s("id") == id } ?: throw ApiError(404, "数据不存在")
    fun obj(vararg p: Pair<String, Any?>): JsonObject = b.gson.toJsonTree(mapOf(*p)).asJsonObject
    fun mine(table: String, call: Call) = b.rows(table).filter { it.s("userId") == call.userId }
    fun applied(call: Call, gradeId: String) = mine("storehouse", call).any { it.s("gradeId") == gradeId }
    fun inventory(prizeId: String) = b.rows("prizeStyles").filter { it.s("prizeId") == prizeId }.sumOf { it.i("inventory") }
    fun prize(p: JsonObject) = p.deepCopy().apply { addProperty("totalInventory", inventory(p.s("id"))) }
    // 里程牌: 达到 need 的里程积分即可领取, 领取后可佩戴 (用户的 badgeId)
    fun mileage(call: Call, m: JsonObject) = m.deepCopy().apply {
        addProperty("ifReach", call.user.i("mileageScore") >= m.i("need"))
        addProperty("ifReceive", mine("mileageReceived", call).any { it.s("mileageId") == m.s("id") })
        addProperty("used", call.user.s("badgeId") == m.s("id"))
    }

    b.route("api/score/showScore") { call ->
        val badge = b.rows("mileages").firstOrNull { it.s("id") == call.user.s("badgeId") }
        obj("gradeList" to b.rows("grades").map { obj("id" to it.s("id"), "score" to it.i("score"), "hasApply" to applied(call, it.s("id"))) },
            "maxGrade" to b.rows("grades").maxOf { it.i("score") }, "scoreOrderList" to mine("scoreOrders", call),
            "mileageId" to (badge?.i("id") ?: 0), "mileageImg" to badge?.s("mileageImg"), "mileageName" to badge?.s("name"),
            "mileageScore" to call.user.i("mileageScore"), "userIntegral" to call.user.i("integral"))
    }
    b.route("api/score/scoreDetail") { call ->
        obj("pagerRsp" to b.page(mine("scoreOrders", call).sortedByDescending { it.get("createdAtLong").asLong }, call),
            "userIntegral" to call.user.i("integral"))
    }

    b.route("api/mileage/list") { call ->
        val list = b.rows("mileages").map { mileage(call, it) }
        obj("mileageList" to list, "mileageScore" to call.user.i("mileageScore"), "reachNum" to list.count { it.get("ifReach").asBoolean }, "total" to list.size)
    }
    b.route("api/mileage/detail") { call ->
        mileage(call, row("mileages", call.need("id"))).apply { addProperty("finishStr", "${minOf(call.user.i("mileageScore"), i("need"))}/${i("need")}") }
    }
    b.route("api/mileage/replaceModel") { call ->
        val m = mileage(call, row("mileages", call.need("id")))
        if (!m.get("ifReceive").asBoolean) throw ApiError(400, "尚未获得该徽章")
        call.user.addProperty("badgeId", m.i("id")); call.user.addProperty("badgeImg", m.s("mileageImg"))
        "佩戴成功"
    }
    b.route("api/mileage/achieve") { call ->
        val m = mileage(call, row("mileages", call.need("id")))
        if (!m.get("ifReach").asBoolean || m.get("ifReceive").asBoolean) throw ApiError(400, "不能领取该奖励")
        b.table("mileageReceived").add(obj("userId" to call.userId, "mileageId" to m.s("id")))
        val before = call.user.i("integral"); val now = System.currentTimeMillis()
        call.user.addProperty("integral", before + m.i("score"))
        val order = obj("id" to b.nextId().toString(), "userId" to call.userId.toLong(), "scoreOrigin" to 3, "orderCode" to null,
            "originalIntegral" to before, "integral" to m.i("score"), "settlementIntegral" to before + m.i("score"),
            "createdAtLong" to now, "createdAt" to SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(now)))
        b.table("scoreOrders").add(order)
        b.addMessage(call.userId, 1, 2, order.get("id").asLong, "积分到账", "领取「${m.s("name")}」徽章奖励，获得${m.i("score")}积分")
        "领取成功"
    }

    b.route("api/prize/listPrize") { call -> b.rows("prizes").filter { it.s("gradeId") == call.need("id") }.map { prize(it) } }
    b.route("api/prize/getPrize") { call -> prize(row("prizes", call.need("id"))) }
    b.route("api/prize/getPrizeStyle") { call ->
        obj("prizeImgList" to row("prizes", call.need("id")).get("prizeImgList"),
            "prizeStyleDetailList" to b.rows("prizeStyles").filter { it.s("prizeId") == call.need("id") })
    }
    b.route("api/prize/prizeStyleInventory") { call -> row("prizeStyles", call.need("id")).i("inventory") }
    // 申领: 达到档位积分、每档一次、款式有库存; 奖品放入仓库并发消息
    b.route("api/prize/applyPrize") { call ->
        val style = row("prizeStyles", call.need("id"))
        val p = row("prizes", style.s("prizeId"))
        val grade = row("grades", call.need("gradeId"))
        when {
            p.s("gradeId") != grade.s("id") -> throw ApiError(400, "该奖品不属于此档位")
            call.user.i("integral") < grade.i("score") -> throw ApiError(400, "积分不足")
            applied(call, grade.s("id")) -> throw ApiError(400, "该档位的奖品已申领")
            style.i("inventory") <= 0 -> throw ApiError(400, "库存不足")
        }
        style.addProperty("inventory", style.i("inventory") - 1)
        val item = obj("id" to b.nextId(), "userId" to call.userId, "gradeId" to grade.s("id"), "prizeName" to p.s("prizeName"),
            "styleName" to style.s("styleName"), "styleImg" to style.s("styleImg"), "createdAtLong" to System.currentTimeMillis(),
            "ifCommitShopOrder" to false, "status" to 0, "orderId" to "", "ifExpire" to false, "matchingTimeLong" to 0)
        b.table("storehouse").add(item)
        b.addMessage(call.userId, 1, 1, item.get("id").asLong, "申领奖品", "您已成功申领「${p.s("prizeName")}」，请到我的仓库填写订单号",
            obj("messagePrizeInfo" to obj("prizeName" to p.s("prizeName"), "prizeImg" to style.s("styleImg"))))
        "申领成功"
    }

    // status: 0 全部, 1 未提交单号, 2 已提交单号, 3 已匹配, 4 未匹配 (已匹配 as the list shows it: committed and status not 1)
    b.route("api/storehouse/paginate") { call ->
        val matched = { it: JsonObject -> it.get("ifCommitShopOrder").asBoolean && it.i("status") != 1 }
        val keep: (JsonObject) -> Boolean = when (call.int("status")) {
            1 -> { it -> !it.get("ifCommitShopOrder").asBoolean }
            2 -> { it -> it.get("ifCommitShopOrder").asBoolean }
            3 -> matched
            4 -> { it -> !matched(it) }
            else -> { _ -> true }
        }
        b.page(mine("storehouse", call).filter(keep).sortedByDescending { it.get("createdAtLong").asLong }, call)
    }
    b.route("api/storehouse/submitOrder") { call ->
        val item = mine("storehouse", call).firstOrNull { it.s("id") == call.need("storehouseId") } ?: throw ApiError(404, "仓库中没有该奖品")
        if (item.get("ifCommitShopOrder").asBoolean) throw ApiError(400, "已提交过订单号")
        item.addProperty("orderId", call.need("orderId")); item.addProperty("ifCommitShopOrder", true); item.addProperty("status", 1)
        b.addMessage(call.userId, 1, 3, item.get("id").asLong, "订单号已提交", "「${item.s("prizeName")}」的订单号 ${item.s("orderId")} 已提交，等待匹配",
            obj("messagePrizeInfo" to obj("prizeName" to item.s("prizeName"), "prizeImg" to item.s("styleImg"))))
        "提交成功"
    }
}
