/*
 * Holds one serializable help entry: a topic with its answer.
 */
package com.lorvitix.cn.model.user

import java.io.Serializable

data class UseHelpBean(val answer: String,
                       val id: String,
                       val topic: String) : Serializable {
}
