/*
 * Holds a theme's image, name and introduction as immutable strings.
 */
package com.lorvitix.cn.model

import java.io.Serializable

data class RecommendThemeBean(val themeImage: String, val themeName: String, val themeIntroduction: String) :
    Serializable
