/*
 * Row callbacks: actionItem for a row's action, openItem for opening.
 */
package buk.borodisas.sampio.listeners

import buk.borodisas.sampio.models.Item

interface itemListener {
    fun actionItem(item: Item, position: Int)
    fun openItem(item: Item, position: Int)
}
