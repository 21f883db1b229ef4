// Part of the backend stand-in: Profile: api/user/detail, api/user/update..., api/help/list, api/upload/getPublicToken.
package backend

fun userRoutes(b: Backend) {
    b.route("api/user/detail") { call -> b.loginRsp(call.user) }
    b.route("api/user/update") { call ->
        val user = call.user
        call.str("nickName")?.let { if (it.length !in 2..10) throw ApiError(400, "昵称为2-10个字符") }
        for (k in listOf("nickName", "headImgUrl", "location", "birthday", "aliPayAccount")) call.str(k)?.let { user.addProperty(k, it) }
        for (k in listOf("sex", "stateAreaId", "provinceId", "cityId"))
            call.str(k)?.let { user.addProperty(k, it.toIntOrNull() ?: throw ApiError(400, "$k 无效: $it")) }
        "修改成功"
    }
    b.route("api/user/updatePhone") { call -> b.bind(call, "phone", call.need("phone"), 4) }
    b.route("api/user/addEmail") { call -> b.bind(call, "email", call.need("email"), 3) }
    b.route("api/user/updateAlipayAccount") { call ->
        val account = call.need("aliPayAccount")
        b.checkCode(account, if (call.int("bindingWay") == 2) 4 else 3, call.str("code"))
        call.user.addProperty("aliPayAccount", account)
        "绑定成功"
    }
    b.route("api/user/addAliPayName") { call ->
        val name = call.need("aliPayName")
        if (name.length > 50) throw ApiError(400, "支付宝实名最多50个字符")
        call.user.addProperty("aliPayName", name)
        "设置成功"
    }
    b.route("api/help/list") { b.table("helps") }
    // COS upload parameters: the COS stand-in PUTs to {region}/{appId}/{bucket}/{cosPath}, which this server stores under files/
    b.route("api/upload/getPublicToken") {
        mapOf("appId" to 1, "bucket" to "lorvitix", "downloadSign" to "", "expiredAt" to (System.currentTimeMillis() / 1000 + 3600).toInt(),
            "host" to b.baseUrl + "files", "keyPrefix" to "upload/", "region" to b.baseUrl + "files", "uploadSign" to "sign-" + java.util.UUID.randomUUID())
    }
}

/** Binds [value] as the user's [field] once the code sent to it checks out and no other account holds it. */
private fun Backend.bind(call: Call, field: String, value: String, purpose: Int): String {
    val user = call.user
    checkCode(value, purpose, call.str("code"))
    if (table("users").any { it !== user && it.asJsonObject.get(field)?.asString == value }) throw ApiError(400, "已绑定其他账号")
    user.addProperty(field, value)
    return "绑定成功"
}
