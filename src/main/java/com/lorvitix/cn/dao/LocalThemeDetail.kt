package com.lorvitix.cn.dao

import java.io.Serializable

/**
 * Serializable so it can be put in a Bundle or Intent extra.
 */
data class LocalThemeDetail(val demoImgJson: List<String>,
                            val file: String,
                            val fileSize: Float,
                            val id: Long,
                            val introduction: String,
                            val name: String
) : Serializable
