/*
 * Immutable, serializable theme category whose id is a Long, unlike ThemeBean's String id.
 */
package com.lorvitix.cn.model.theme

import java.io.Serializable

data class ThemeCategoryBean(
    val id: Long,
    val name: String
):Serializable
