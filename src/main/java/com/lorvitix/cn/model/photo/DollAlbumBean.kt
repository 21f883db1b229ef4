/*
 * Immutable holder pairing one series' BaseInfo with its list of DollRsp entries and a Long id;
 * all three types are data classes without logic.
 */
package com.lorvitix.cn.model.photo

import java.io.Serializable

data class DollAlbumBean(
    val baseInfo: BaseInfo,
    val dollRspList: List<DollRsp>,
    val id: Long
) : Serializable {
    /**
     * Nested types are Serializable too, because serializing the outer bean writes every field,
     * and a non-serializable one would throw NotSerializableException.
     */
    data class BaseInfo(
        val concealStyleImg: String,
        val dollNum: Int,
        val id: String,
        val introduce: String,
        val prefectureId: Long,
        val seriesCode: String,
        val seriesImg: String,
        val seriesName: String,
        val enSeriesName: String,
        val seriesScore: Int,
        val sort: Int
    ) : Serializable

    data class DollRsp(
        val dollConcealImg: String,
        val dollImg: String,
        val dollName: String,
        val hasMoodCard: Boolean,
        val id: String,
        val ifConceal: Boolean,
        val ifUseConcealImg: Boolean,
        val seriesId: Long,
        val sort: Int
    ) : Serializable
}
