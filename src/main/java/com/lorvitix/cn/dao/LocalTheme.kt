/*
 * Room entity for a stored theme: id is the generated row key, and themeId is a separate string
 * id.
 */
package com.lorvitix.cn.dao

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class LocalTheme(@PrimaryKey(autoGenerate = true) val id: Int,
                      val themeId: String,
                      val themeImg: String,
                      val introduction: String,
                      val themeName: String
) : Serializable
