/*
 * Immutable, Java-serializable record of one theme's two image strings, id, introduction and name.
 */
package com.lorvitix.cn.model.theme

import java.io.Serializable

data class ThemeBean(
    val demoImg : String,
    val coverImg : String,
    val id : String,
    val introduction : String,
    val name : String
) : Serializable
