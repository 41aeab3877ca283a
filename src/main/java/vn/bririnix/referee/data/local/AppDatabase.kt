/*
 * Room database with only the PendingEvent table, shared as one lazily built instance per process.
 */
package vn.bririnix.referee.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [PendingEvent::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun pendingEventDao(): PendingEventDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        /**
         * Checks again inside synchronized so two racing threads cannot both build a database;
         * using applicationContext avoids holding onto an Activity.
         */
        fun get(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(
                context.applicationContext, AppDatabase::class.java, "bida_referee.db"
            ).build().also { INSTANCE = it }
        }
    }
}
