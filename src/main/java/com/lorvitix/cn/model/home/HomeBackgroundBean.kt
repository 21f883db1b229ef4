/*
 * Describes one home background by image, name and a Long update time.
 */
package com.lorvitix.cn.model.home

import java.io.Serializable

data class HomeBackgroundBean(
    val backgroundImg: String,
    val backgroundName: String,
    val updatedAt: Long
): Serializable
