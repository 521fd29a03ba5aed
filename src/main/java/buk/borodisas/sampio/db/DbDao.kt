/*
 * Room data-access methods for the Item table: read every row, insert or replace one, delete one,
 * and fetch one by its hob2 column.
 */
package buk.borodisas.sampio.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import buk.borodisas.sampio.models.Item

@Dao
abstract class DbDao {
    @Query("SELECT * FROM Item")
    abstract fun getFavs(): List<Item>

    /**
     * A conflicting row is overwritten instead of the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(item: Item)

    @Delete
    abstract fun delete(item: Item)

    @Query("SELECT * FROM Item WHERE hob2 = :id")
    abstract fun getItem(id: String): Item
}
