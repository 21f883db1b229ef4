/*
 * Carries storage credentials and bucket settings, and converts them into an AWS configuration.
 */
package com.lorvitix.cn.model.ams

import com.amazonaws.mobile.config.AWSConfiguration
import com.blankj.utilcode.util.GsonUtils

import java.io.Serializable

import org.json.JSONObject

data class AmsParamBean(
    val accessKey: String,
    val bucketName: String,
    val endpoint: String,
    val region: String,
    val secretKey: String
): Serializable {

    fun toJSONObject(): JSONObject {
        val json = GsonUtils.toJson(this)
        return JSONObject(json)
    }

    /**
     * Rebuilt on every read from the Gson JSON of the five fields, selecting the lorvitix
     * configuration name.
     */
    val awsConfiguration: AWSConfiguration
        get() = AWSConfiguration(toJSONObject(), "lorvitix")
}
