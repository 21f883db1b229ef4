/*
 * Serializable, immutable pairing of a filter resource Int with its name.
 */
package com.lorvitix.cn.model.photo

import java.io.Serializable

data class FilterInfo(val filterResources: Int, val filterName: String) : Serializable
