// Part of the backend stand-in: Accounts (issue 5): api/captcha/*, api/login/*, api/user/deleteAccount.
// Codes are random per target and purpose, written to the log as an SMS/e-mail gateway would send them, valid once.
// A third-party sign-in code stands for an identity; an unbound one gets a pending token that the bind calls use.
package backend

import com.google.gson.JsonObject

fun accountRoutes(b: Backend) {
    val codes = HashMap<String, String>()
    val bindings = HashMap<String, String>()
    val pending = HashMap<String, String>()
    fun users() = b.table("users").map { it.asJsonObject }
    fun find(field: String, value: String) = users().firstOrNull { it.get(field)?.asString == value }
    fun send(kind: String, call: Call): String {
        val target = call.need(kind)
        val code = (100000 + java.util.Random().nextInt(900000)).toString()
        codes["$target/${call.need("purpose")}"] = code
        b.log("code $code sent to $target (purpose ${call.str("purpose")})")
        return "验证码已发送"
    }
    fun checkCode(target: String, purpose: Int, call: Call) {
        if (codes["$target/$purpose"] != call.str("code")) throw ApiError(401, "验证码错误或已失效")
        codes.remove("$target/$purpose")
    }
    fun newUser(field: String, value: String, pwd: String = ""): JsonObject {
        val id = b.nextId().toString()
        val now = System.currentTimeMillis().toString()
        return b.gson.toJsonTree(mapOf("id" to id, "vipId" to "88$id", "nickName" to "用户${id.takeLast(4)}", "headImgUrl" to "",
            "phone" to "", "email" to "", "password" to pwd, "aliPayAccount" to "", "aliPayName" to "", "badgeId" to 0, "badgeImg" to "",
            "birthday" to "0", "cityId" to 0, "provinceId" to 0, "stateAreaId" to 0, "location" to "", "sex" to 0, "createdAt" to now,
            "updatedAt" to now, "updatedIntegralAt" to now, "ifEnable" to true, "integral" to 0, "mileageScore" to 0)).asJsonObject
            .apply { addProperty(field, value); b.table("users").add(this) }
    }
    fun register(field: String, call: Call, purpose: Int, pwd: String = ""): JsonObject {
        val value = call.need(field)
        if (find(field, value) != null) throw ApiError(402, if (field == "phone") "该手机号已注册" else "该邮箱已注册")
        checkCode(value, purpose, call)
        return call.login(newUser(field, value, pwd))
    }
    fun thirdParty(kind: String, code: String, call: Call): Any? {
        val identity = "$kind:$code"
        bindings[identity]?.let { id -> return mapOf("ifBindingAccount" to true, "loginRsp" to call.login(b.userById(id)!!)) }
        call.newToken = java.util.UUID.randomUUID().toString().also { pending[it] = identity }
        return mapOf("ifBindingAccount" to false, "loginRsp" to null)
    }
    fun bind(field: String, purpose: Int, call: Call): Any? {
        val identity = pending[call.token] ?: throw ApiError(403, "请先使用第三方账号登录")
        val value = call.need(field)
        checkCode(value, purpose, call)
        val user = find(field, value) ?: newUser(field, value, call.str("pwd") ?: "")
        bindings[identity] = user.get("id").asString
        pending.remove(call.token)
        return mapOf("ifBindingSuccessful" to true, "loginRsp" to call.login(user), "secondBindingCode" to "")
    }

    b.route("api/captcha/sendPhoneCode") { send("phone", it) }
    b.route("api/captcha/sendEmailCode") { send("email", it) }
    b.route("api/login/loginWithPhone") { call ->
        val user = find("phone", call.need("phone")) ?: throw ApiError(404, "该手机号未注册")
        checkCode(call.need("phone"), 1, call)
        call.login(user)
    }
    b.route("api/login/loginWithEmail") { call ->
        val user = find("email", call.need("email")) ?: throw ApiError(404, "该邮箱未注册")
        if (user.get("password").asString != call.str("password")) throw ApiError(401, "密码错误")
        call.login(user)
    }
    b.route("api/login/registerByPhone") { register("phone", it, 2) }
    b.route("api/login/registerByEmail") { register("email", it, 2, it.need("pwd")) }
    b.route("api/login/alipayLogin") { thirdParty("alipay", it.need("oauthCode"), it) }
    b.route("api/login/wbLogin") { thirdParty("weibo", it.need("code"), it) }
    b.route("api/login/wxLogin") { thirdParty("wechat", it.need("code"), it) }
    b.route("api/login/bindingPhoneAfterThirdPartLogin") { bind("phone", 4, it) }
    b.route("api/login/bindingEmailAfterThirdPartLogin") { bind("email", 3, it) }
    b.route("api/login/modifyPwd") { call ->
        val user = find("email", call.need("email")) ?: throw ApiError(404, "该邮箱未注册")
        checkCode(call.need("email"), 1, call)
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
