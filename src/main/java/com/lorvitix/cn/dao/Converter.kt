package com.lorvitix.cn.dao

import androidx.room.TypeConverter
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonSyntaxException

class Converter {
    @TypeConverter
    fun jsonToStringList(imgJson: String): List<String> {
        // Malformed JSON, or the text null stored for a null list, gives an empty list. The cast is
        // unchecked, so elements are whatever Gson parsed.
        return try {
            GsonUtils.getGson().fromJson(imgJson, List::class.java) as List<String>? ?: mutableListOf()
        } catch (e: JsonSyntaxException) {
            mutableListOf()
        }
    }

    @TypeConverter
    fun stringListToJson(imgList: List<String>?): String {
        // A null list is written as the text "null".
        return GsonUtils.getGson().toJson(imgList)
    }
}
