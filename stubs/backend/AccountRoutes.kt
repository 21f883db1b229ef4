// Part of the backend stand-in: Accounts (issue 5): api/captcha/*, api/login/*, api/user/deleteAccount.
package backend

import com.google.gson.JsonObject

fun accountRoutes(b: Backend) {
    b.route("api/captcha/sendPhoneCode") { call -> b.sendCode(call.need("phone"), call.int("purpose")) }
    b.route("api/captcha/sendEmailCode") { call -> b.sendCode(call.need("email"), call.int("purpose")) }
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
