/*
 * Serializable, immutable store detail holding location, contact, images, punch-clock flags and a
 * nested list of Series entries, each with en-prefixed and plain names and introductions.
 */
package com.lorvitix.cn.model.store

import java.io.Serializable

data class StoreDetailBean(
        val address: String,
        val id: String,
        val ifPunchClock: Boolean,
        val introduction: String,
        val latitude: Double,
        val longitude: Double,
        val phone: String,
        val punchClockConfig: Boolean,
        val seriesList: List<Series>,
        val shopImg: String,
        val shopName: String,
        val todayPunchClock: Boolean
) : Serializable {
        /**
         * It must stay Serializable, because Java serialization of the outer bean also writes each
         * seriesList element.
         */
        data class Series(
                val enIntroduce: String,
                val enSeriesName: String,
                val id: Long,
                val introduce: String,
                val seriesImg: String,
                val seriesName: String
        ) : Serializable
}
