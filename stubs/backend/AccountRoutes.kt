// Part of the backend stand-in: Accounts: api/captcha/*, api/login/*, api/user/deleteAccount.
// A third-party sign-in code stands for an identity; an unbound one gets a pending token that the bind calls use.
package backend

import com.google.gson.JsonObject

fun accountRoutes(b: Backend) {
    val bindings = HashMap<String, String>()
    val pending = HashMap<String, String>()
    fun find(field: String, value: String) = b.rows("users").firstOrNull { it.get(field)?.asString == value }
    fun newUser(field: String, value: String, pwd: String = ""): JsonObject {
        val id = b.nextId().toString()
        val now = System.currentTimeMillis().toString()
        return b.gson.toJsonTree(mapOf("id" to id, "vipId" to "88$id", "nickName" to "用户${id.takeLast(4)}", "headImgUrl" to "",
            "phone" to "", "email" to "", "password" to pwd, "aliPayAccount" to "", "aliPayName" to "", "badgeId" to 0, "badgeImg" to "",
            "birthday" to "0", "cityId" to 0, "provinceId" to 0, "stateAreaId" to 0, "location" to "", "sex" to 0, "createdAt" to now,
            "updatedAt" to now, "updatedIntegralAt" to now, "ifEnable" to true, "integral" to 0, "mileageScore" to 0)).asJsonObject
            .apply { addProperty(field, value); b.table("users").add(this) }
    }
    fun register(field: String, call: Call, pwd: String = ""): JsonObject {
        val value = call.need(field)
        if (find(field, value) != null) throw ApiError(402, if (field == "phone") "该手机号已注册" else "该邮箱已注册")
        b.checkCode(value, 2, call.str("code"))
        return call.login(newUser(field, value, pwd))
    }
    fun thirdParty(kind: String, code: String, call: Call): Any {
        val identity = "$kind:$code"
        bindings[identity]?.let { id -> return mapOf("ifBindingAccount" to true, "loginRsp" to call.login(b.userById(id)!!)) }
        call.newToken = java.util.UUID.randomUUID().toString().also { pending[it] = identity }
        return mapOf("ifBindingAccount" to false, "loginRsp" to null)
    }
    fun bind(field: String, purpose: Int, call: Call): Any {
        val identity = pending[call.token] ?: throw ApiError(403, "请先使用第三方账号登录")
        val value = call.need(field)
        b.checkCode(value, purpose, call.str("code"))
        val user = find(field, value) ?: newUser(field, value, call.str("pwd") ?: "")
        bindings[identity] = user.get("id").asString
        pending.remove(call.token)
        return mapOf("ifBindingSuccessful" to true, "loginRsp" to call.login(user), "secondBindingCode" to "")
    }

    b.route("api/captcha/sendPhoneCode") { call -> b.sendCode(call.need("phone"), call.int("purpose")) }
    b.route("api/captcha/sendEmailCode") { call -> b.sendCode(call.need("email"), call.int("purpose")) }
    b.route("api/login/loginWithPhone") { call ->
        val user = find("phone", call.need("phone")) ?: throw ApiError(404, "该手机号未注册")
        b.checkCode(call.need("phone"), 1, call.str("code"))
        call.login(user)
    }
    b.route("api/login/loginWithEmail") { call ->
        val user = find("email", call.need("email")) ?: throw ApiError(404, "该邮箱未注册")
        if (user.get("password").asString != call.str("password")) throw ApiError(401, "密码错误")
        call.login(user)
    }
    b.route("api/login/registerByPhone") { register("phone", it) }
    b.route("api/login/registerByEmail") { register("email", it, it.need("pwd")) }
    b.route("api/login/alipayLogin") { thirdParty("alipay", it.need("oauthCode"), it) }
    b.route("api/login/wbLogin") { thirdParty("weibo", it.need("code"), it) }
    b.route("api/login/wxLogin") { thirdParty("wechat", it.need("code"), it) }
    b.route("api/login/bindingPhoneAfterThirdPartLogin") { bind("phone", 4, it) }
    b.route("api/login/bindingEmailAfterThirdPartLogin") { bind("email", 3, it) }
    b.route("api/login/modifyPwd") { call ->
        val user = find("email", call.need("email")) ?: throw ApiError(404, "该邮箱未注册")
        b.checkCode(call.need("email"), 1, call.str("code"))
        user.addProperty("password", call.need("newPassword"))
        "密码已修改"
    }
    b.route("api/login/logout") { call -> call.user; b.sessions.remove(call.token); "已退出登录" }
    b.route("api/user/deleteAccount") { call ->
        val id = call.userId
        b.log("account $id deleted, reasons ${call.list("deleteReasonList")}, detail ${call.str("deleteDetail")}")
        b.table("users").remove(call.user)
        b.sessions.values.removeIf { it == id }
        bindings.values.removeIf { it == id }
        "账号已注销"
    }
}

private fun Backend.codes(): JsonObject = db.getAsJsonObject("codes") ?: JsonObject().also { db.add("codes", it) }

/** A random code for [target] and [purpose], written to the log as an SMS/e-mail gateway would send it. */
fun Backend.sendCode(target: String, purpose: Int): String {
    val code = (100000..999999).random().toString()
    codes().addProperty("$target/$purpose", code)
    log("code $code to $target for purpose $purpose")
    return "验证码已发送"
}

/** Passes once for the last code sent to [target] for [purpose]. */
fun Backend.checkCode(target: String, purpose: Int, code: String?) {
    if (code == null || codes().get("$target/$purpose")?.asString != code) throw ApiError(400, "验证码错误")
    codes().remove("$target/$purpose")
}
