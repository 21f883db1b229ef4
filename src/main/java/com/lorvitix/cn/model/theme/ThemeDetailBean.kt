/*
 * Immutable Serializable record of one theme: Android and general file fields with Float sizes,
 * demoImgJson list, cover, androidSkin.
 */
package com.lorvitix.cn.model.theme

import java.io.Serializable

data class ThemeDetailBean(
    val androidFile: String,
    val androidFileSize: Float,
    val demoImgJson: List<String>,
    val coverImg: String,
    val file: String,
    val fileSize: Float,
    val id: String,
    val introduction: String,
    val name: String,
    val androidSkin: String
    ) : Serializable
