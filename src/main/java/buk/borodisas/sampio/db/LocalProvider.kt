/*
 * Wraps the shared DataBase's DAO so callers can read, add and remove stored Item rows
 * synchronously on the calling thread.
 */
package buk.borodisas.sampio.db

import android.content.Context
import buk.borodisas.sampio.models.Item

class LocalProvider(context: Context) {

    var context: Context = context
    var dataBase = DataBase.getDatabase(this.context)

    fun getFavs(): ArrayList<Item> {
        // Copies the DAO's list into a new mutable ArrayList for the caller.
        dataBase.getItemDao().getFavs()?.let {
            return ArrayList(it)
        }
        return arrayListOf()
    }

    fun insert(item: Item) {
        dataBase.getItemDao().insert(item)
    }




    fun delete(item: Item) {
        dataBase.getItemDao().delete(item)
    }
}
