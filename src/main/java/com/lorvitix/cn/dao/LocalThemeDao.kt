/*
 * Declares suspend Room queries that read, insert and delete LocalTheme rows and read or delete
 * LocalThemeDetail rows, implemented by Room and obtained through ThemeDatabase.themeDao.
 */
package com.lorvitix.cn.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LocalThemeDao {

    /**
     * A row whose primary key already exists is overwritten instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocalTheme(localTheme: LocalTheme)  // 插入主题到本地

    @Delete
    suspend fun deleteLocalTheme(localTheme: LocalTheme)  // 删除主题

    @Query("SELECT * FROM LocalTheme")
    suspend fun getLocalThemeList(): List<LocalTheme>  // 获取本地主题列表

    @Query("SELECT * FROM LocalTheme WHERE themeId = :themeId limit 1")
    suspend fun getLocalThemeForId(themeId:String): LocalTheme?  // 获取对应id的主题


    @Delete
    suspend fun deleteLocalThemeDetail(localThemeDetail: LocalThemeDetail)  // 删除主题详情

    /**
     * Compares the argument with the name column, and gives null when no row matches.
     */
    @Query("SELECT * FROM LocalThemeDetail WHERE name = :themeId limit 1")
    suspend fun getLocalDetailForId(themeId:String): LocalThemeDetail?  // 获取对应id的主题详情
}
