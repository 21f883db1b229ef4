// Part of the backend stand-in: Points, mileage, prizes, warehouse (issue 7): api/score/*, api/mileage/*, api/prize/*, api/storehouse/*.
package backend

import com.google.gson.JsonArray

fun pointsRoutes(b: Backend) {
    b.route("api/score/showScore") { call ->
        val grades = b.table("grades")
        mapOf("gradeList" to grades, "maxGrade" to grades.maxOf { it.asJsonObject.get("score").asInt }, "scoreOrderList" to JsonArray(),
            "mileageId" to 0, "mileageImg" to "", "mileageName" to "", "mileageScore" to call.user.get("mileageScore").asInt,
            "userIntegral" to call.user.get("integral").asInt)
    }
}
