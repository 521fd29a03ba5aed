package buk.borodisas.sampio.db

import buk.borodisas.sampio.models.Item

abstract class DbDao {
    /**
     * Returns favorited items; callers treat the list as possibly null.
     */
    abstract fun getFavs(): List<Item>

    abstract fun insert(item: Item)

    abstract fun delete(item: Item)

    abstract fun getItem(id: String): Item
}
