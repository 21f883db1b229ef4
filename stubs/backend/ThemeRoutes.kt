// Part of the backend stand-in: Themes: api/theme/* and the skin files.
// Each seeded theme's skin (its "skin" colours) is served as files/theme/<id>.skin in the skin stand-in's
// properties form; an "expired" theme is no longer listed and api/theme/check names it.
package backend

import com.google.gson.JsonObject

fun themeRoutes(b: Backend) {
    val themes = { b.rows("themes") }
    for (t in themes()) b.files["files/theme/${t["id"].asString}.skin"] =
        t.getAsJsonObject("skin").entrySet().joinToString("\n") { (k, v) -> "$k=${v.asString}" }.toByteArray()
    b.route("api/theme/category") { b.table("themeCategories") }
    b.route("api/theme/list") { call ->
        val category = call.str("themeCategoryId")
        b.page(themes().filter { !it["expired"].asBoolean && (category == null || it["categoryId"].asString == category) }, call)
    }
    b.route("api/theme/get/{id}") { call ->
        val t = themes().firstOrNull { it["id"].asString == call.pathId } ?: throw ApiError(404, "主题不存在")
        val url = "${b.baseUrl}files/theme/${call.pathId}.skin"
        t.deepCopy().apply { remove("skin"); addProperty("androidSkin", url); addProperty("androidFile", url); addProperty("file", url) }
    }
    b.route("api/theme/check") { call ->
        val ids = call.list("ids")
        themes().filter { it["expired"].asBoolean && it["id"].asString in ids }.map { it["id"].asLong }
    }
}
