/*
 * Loads items from a bundled JSON asset or from saved favorites in the local database and
 * publishes each list through LiveData. Both loaders replace the shared items list, which getItem
 * indexes by openPosition, so openPosition must match the most recently loaded list.
 */
package buk.borodisas.sampio.viewmodels

import android.content.Context

import androidx.lifecycle.MutableLiveData

import buk.borodisas.sampio.models.Item

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class HomeViewModel(context: Context) : BaseViewModel(context) {

    var items: ArrayList<Item>? = null

    val actionPost = MutableLiveData<ArrayList<Item>>()
    val actionSave = MutableLiveData<ArrayList<Item>>()
    val actionOpen = MutableLiveData<Item>()
    val actionDownload = MutableLiveData<Item>()

    var openPosition: Int = 0
    var itemType: Int = 0

    fun getItems(context: Context) {
        val jsonString = context.assets.open("zildasrip.json").bufferedReader().use { it.readText() }

        items = ArrayList()

        items?.addAll(getObjects(jsonString))

        items?.forEach {
            val item = dbProvider
                .dataBase
                .getItemDao()
                .getItem(it.hob2)
            // Marked favorite only when the local database holds an entry with the same hob2
            // key.
            it.favorite = item != null
            // Asset items get type 3, while getSaveItems gives saved favorites type 4.
            it.type = 3
        }

        // The trailing default Item makes the posted list one entry longer than the loaded data.
        items?.add(Item())
        actionPost.postValue(items)
    }

    fun getSaveItems(context: Context) {
        items = ArrayList()

        items?.addAll(dbProvider.getFavs())

        items?.forEach {
            it.type = 4
            it.favorite = true
        }

        items?.add(Item())
        actionSave.postValue(items)
    }

    fun getItem(): MutableLiveData<Item> {
        val item = MutableLiveData<Item>()

        // Nothing is posted while items is null, so observers get no value until a loader has run.
        items?.let { item.postValue(it[openPosition]) }

        return item
    }

    fun getObjects(data: String): ArrayList<Item> {
        val jsonObject = JSONObject(data)
        // Expects a top-level hob_inner object holding a hob_list array, and Gson maps each
        // element to an Item.
        val catJson = jsonObject.getJSONObject("hob_inner").getJSONArray("hob_list")
        return Gson().fromJson(catJson.toString(), object : TypeToken<ArrayList<Item>>() {}.type)
    }


}
