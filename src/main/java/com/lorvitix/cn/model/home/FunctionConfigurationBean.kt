/*
 * Describes one feature by key and name, with an enable flag that can change in place.
 */
package com.lorvitix.cn.model.home

import java.io.Serializable

data class FunctionConfigurationBean(
    val functionKey: String,
    val functionName: String,
    var ifEnable: Boolean
): Serializable
