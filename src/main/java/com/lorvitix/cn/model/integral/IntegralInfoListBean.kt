/*
 * Holds one serializable integral entry: its id, origin, applied flag and score.
 */
package com.lorvitix.cn.model.integral

import java.io.Serializable

data class IntegralInfoListBean(
    var id: String,
    var scoreOrigin: ScoreOrigin,
    var hasApply: Boolean,
    var score: Int
): Serializable {

    /**
     * Here the origin is this enum, while IntegralListBean.ScoreOrder stores its scoreOrigin as a
     * plain Int.
     */
    enum class ScoreOrigin {
        OFFLINE_STORE, TIAN_MAO_OR_OFFICIAL, NONE, PRIZE
    }

}
