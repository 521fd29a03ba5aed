/*
 * Provides one Room database holding the Item table, built on the first getDatabase call and
 * reused afterwards through the volatile INSTANCE field.
 */
package buk.borodisas.sampio.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import buk.borodisas.sampio.models.Item

@Database(entities = [Item::class], version = 1, exportSchema = false)
abstract class DataBase: RoomDatabase() {

    abstract fun getItemDao(): DbDao

    companion object {
        @Volatile private var INSTANCE: DataBase? = null

        fun getDatabase(context: Context): DataBase =
                INSTANCE ?: synchronized(this) {
                    // The application context keeps the cached instance from holding an Activity.
                    // A schema version change drops and recreates the tables, losing stored items.
                    // Main-thread queries are allowed, so DAO calls may run synchronously from UI
                    // code.
                    Room.databaseBuilder(context.applicationContext, DataBase::class.java,"database")
                            .fallbackToDestructiveMigration()
                            .allowMainThreadQueries()
                            .build()
                            .also { INSTANCE = it }
                }




    }

}
