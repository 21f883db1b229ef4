// Part of the backend stand-in: Home tab and shell: api/function/*, api/bubble/list, api/user/getBirthday.
package backend

import java.util.Calendar

fun homeRoutes(b: Backend) {
    b.route("api/function/list") { b.table("functions") }
    b.route("api/function/getBackground") { b.db.get("homeBackground") }
    b.route("api/bubble/list") { b.table("bubbles") }
    // ifTodayBirthday: the user's stored birthday (ms, "0" unset) falls on today's month and day
    b.route("api/user/getBirthday") { call ->
        val user = call.user
        val birthday = user.get("birthday").asString.toLongOrNull() ?: 0L
        fun Calendar.monthDay() = get(Calendar.MONTH) * 100 + get(Calendar.DAY_OF_MONTH)
        val born = Calendar.getInstance().apply { timeInMillis = birthday }
        mapOf("birthday" to birthday, "ifTodayBirthday" to (birthday != 0L && born.monthDay() == Calendar.getInstance().monthDay()),
            "qrCodeUrl" to user.get("vipId").asString)
    }
}
