/*
 * Keeps one shared Room database for the LocalTheme and LocalThemeDetail tables, with string lists
 * stored through Converter. getDatabase builds the instance lazily under a lock. Each time the
 * database opens, a callback checks on the IO dispatcher of the caller's scope for a theme with
 * themeId "1" and inserts a default one if it is absent.
 */
package com.lorvitix.cn.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Database(entities = [LocalTheme::class, LocalThemeDetail::class], version = 1,exportSchema = false)
@TypeConverters(Converter::class)
abstract class ThemeDatabase : RoomDatabase() {

    abstract fun themeDao(): LocalThemeDao

    private class ThemeDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {

        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            // Seeding goes through the DAO of the stored instance, so if INSTANCE is still null
            // here, nothing is inserted.
            INSTANCE?.let { database ->
                scope.launch(Dispatchers.IO) {
                    val themeDao = database.themeDao()
                    // The insert runs only when this lookup returns null, so reopening never adds
                    // a second default row.
                    themeDao.getLocalThemeForId("1")
                        ?: themeDao.insertLocalTheme(LocalTheme(0, "1", "", getString(R.string.my_theme_default), getString(R.string.my_theme_default)))
                }
            }
        }
    }

    companion object {

        @Volatile
        private var INSTANCE: ThemeDatabase? = null

        fun getDatabase(
            scope: CoroutineScope
        ): ThemeDatabase = INSTANCE ?: synchronized(this) {
            // The database file is named "LocalTheme". A caller that waited for the lock takes the
            // instance the other one built.
            val instance = INSTANCE ?: Room.databaseBuilder(
                BaseApp.application, ThemeDatabase::class.java, "LocalTheme"
            )
                .addCallback(ThemeDatabaseCallback(scope))
                .build()
            INSTANCE = instance
            instance
        }
    }
}
