/*
 * Room entity for theme details keyed by name, which must be unique; storing List<String> needs a
 * type converter on the database.
 */
package com.lorvitix.cn.dao

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class LocalThemeDetail(val demoImgJson: List<String>,
                            val file: String,
                            val fileSize: Float,
                            val id: Long,
                            val introduction: String,
                            @PrimaryKey val name: String
) : Serializable
