package com.lorvitix.cn.dao

import java.io.Serializable

/**
 * Serializable so it can be put in a Bundle or Intent extra.
 */
data class LocalTheme(val id: Int,
                      val themeId: String,
                      val themeImg: String,
                      val introduction: String,
                      val themeName: String
) : Serializable
