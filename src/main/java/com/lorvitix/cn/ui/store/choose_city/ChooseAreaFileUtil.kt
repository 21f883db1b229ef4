/*
 * Keeps a country, province and region tree of AreaList, parsed from JSON, in a module-level list
 * and offers lookups over it. loadAreaList reads the cached file in app storage, or the bundled
 * asset when no cache exists. It parses that text into areaList and returns it, while a separate
 * IO coroutine downloads a fresh copy and overwrites the cache only if the copy parses. The
 * download therefore takes effect on a later load, not the current one. getProvinceList,
 * getRegionList and getAreaById read areaList and find nothing until loadAreaList has run.
 */
package com.lorvitix.cn.ui.store.choose_city

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.model.user.AreaList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.TimeUnit

private const val TAG = "ChooseAreaFileUtil"
private const val AREA_FILE_NAME = "LocListForMobile.json"
private const val AREA_URL = "https://area-cdn.example/app/area.json"

/**
 * The whole list is replaced on each load, and the private setter means only this file writes it.
 */
var areaList: List<AreaList> = arrayListOf()
    private set
/**
 * 读取本地json文件内容
 * 优先读取本地缓存，同时异步拉取网络并更新本地缓存
 */
suspend fun loadAreaList(context: Context): List<AreaList> {
    val file = File(context.filesDir, AREA_FILE_NAME)

    // 1. 优先读取本地缓存
    val localJson = if (file.exists()) {
        Log.d(TAG, "读取本地缓存地区数据")
        file.readText()
    } else {
        Log.d(TAG, "读取assets地区数据")
        ConvertUtils.inputStream2String(BaseApp.application.assets.open(AREA_FILE_NAME), "utf-8")
    }

    // 2. 异步拉取网络并更新本地缓存
    CoroutineScope(Dispatchers.IO).launch {
        // Runs in a new scope not tied to any lifecycle, so loadAreaList returns without waiting
        // and the download is not cancelled with the caller.
        fetchAndCacheAreaJson(file)
    }

    // 3. 返回本地数据
    val type = object : TypeToken<List<AreaList>>() {}.type
    // areaList is set before returning so the lookup functions below see the same list the caller
    // receives.
    val result = GsonUtils.fromJson<List<AreaList>>(localJson, type)
    areaList = result
    Log.d(TAG, "地区数据已加载，数量: ${areaList.size}")
    return result
}

// 异步拉取网络并缓存
private suspend fun fetchAndCacheAreaJson(file: File) {
    // A new client is built for each fetch, with a 30-second limit on connect, read and write.
    val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
    val request = Request.Builder().url(AREA_URL).build()
    try {
        // execute() blocks the thread, and the caller runs this on Dispatchers.IO; use closes the
        // response afterwards.
        client.newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                // An empty, missing or unparsable body is skipped so it never overwrites a usable
                // cache.
                val json = response.body?.string() ?: ""
                Log.d(TAG, "网络返回的json内容: $json")
                val type = object : TypeToken<List<AreaList>>() {}.type
                if (json.isNotEmpty() && runCatching { GsonUtils.fromJson<List<AreaList>>(json, type) }.getOrNull() != null) {
                    // 更新本地缓存
                    file.writeText(json)
                    Log.d(TAG, "网络地区数据已缓存到本地")
                } else {
                    Log.w(TAG, "网络地区数据为空")
                }
            } else {
                Log.e(TAG, "拉取网络地区数据失败: ${response.code}")
            }
        }
    } catch (e: Exception) {
        // Network and file errors are only logged, so the existing cache stays in place.
        Log.e(TAG, "拉取网络地区数据失败: ${e.message}")
    }
}

/**
 * 根据area_id 获取其下的省数据
 * @param areaId 国家
 * @return 其下省列表
 */
fun getProvinceList(areaId: String): List<AreaList>? {
    // Scans only the top level; the first matching id wins, and null means no match.
    areaList.forEach { area ->
        if (area.id == areaId) {
            return area.children
        }
    }
    return null
}

/**
 * 根据area_id和province_id 获取其下的市/区数
 * @param areaId 国家id
 * @param provinceId 省份id
 * @return 市/区列表
 */
fun getRegionList(areaId: String, provinceId: String): List<AreaList>? {
    // Returns null if either the country or the province is not found, or if the province has no
    // children.
    val provinceList = getProvinceList(areaId)
    provinceList?.run {
        forEach { area ->
            if (area.id == provinceId) {
                return area.children
            }
        }
    }
    return null
}

/**
 * 根据id获取地区
 */
fun getAreaById(areaId: String) : AreaList? {
    // Matches only top-level entries, never provinces or regions.
    areaList.forEach { area ->
        if (areaId == area.id) return area
    }
    return null
}

/**
 * 根据province_id 获取地区下的省份
 * @param area 地区
 * @param provinceId 省份id
 * @return 省份
 */
fun getProvinceById(area: AreaList, provinceId: String): AreaList? {
    // Searches only the given node's direct children, and a null children list gives null.
    area.children?.run {
        forEach { province ->
            if (province.id == provinceId) {
                return province
            }
        }
    }
    return null
}

/**
 * 根据region_id 获取省份下的市/区
 * @param province 省份
 * @param regionId 市/区id
 * @return 市/区
 */
fun getRegionById(province: AreaList, regionId: String): AreaList? {
    // Same walk as getProvinceById, one level deeper.
    province.children?.run {
        forEach { region ->
            if (region.id == regionId) {
                return region
            }
        }
    }
    return null
}
