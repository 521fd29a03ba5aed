/*
 * Lists items in a RecyclerView fed by the activity-scoped HomeViewModel. On each resume it
 * observes actionPost and asks the view model to load items, and on pause it stops observing.
 * Every posted list builds a new adapter and scrolls to the last opened position. Taps come back
 * through itemListener. Favourite changes are saved to the database, and opening an item records
 * its position and sets actionOpen.
 */
package buk.borodisas.sampio.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import buk.borodisas.sampio.ModsAdapter
import buk.borodisas.sampio.R
import buk.borodisas.sampio.listeners.itemListener
import buk.borodisas.sampio.models.Item
import buk.borodisas.sampio.viewmodels.BaseViewModelFactory
import buk.borodisas.sampio.viewmodels.HomeViewModel

class Mods: Fragment(), itemListener  {

    val viewModel by lazy {
        ViewModelProviders.of(requireActivity(), BaseViewModelFactory { HomeViewModel(requireActivity().applicationContext) })
                .get(HomeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onResume() {
        super.onResume()
        // The activity is the lifecycle owner here, so LiveData alone would keep the observer past
        // this fragment. onPause therefore removes it explicitly.
        viewModel.actionPost.observe(requireActivity(), observer)
        // Requests a fresh load on every resume, and the results arrive through actionPost.
        viewModel.getItems(requireActivity())
    }

    override fun onPause() {
        viewModel.actionPost.removeObserver(observer)
        super.onPause()
    }

    /**
     * Held in a property so that observe and removeObserver receive the same instance. isAdded
     * skips lists that arrive while the fragment is detached.
     */
    val observer = Observer<ArrayList<Item>> {
        if (isAdded) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireActivity())
            val adapter = ModsAdapter(requireActivity(), it, this)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            // openPosition, set by openItem, puts the rebuilt list back at the last opened item.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(viewModel.openPosition)
            Handler().postDelayed({ view?.findViewById<LinearLayout>(R.id.progressBar)?.let {
                it.visibility = LinearLayout.GONE
            } }, 500)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun actionItem(item: Item, position: Int) {
        // Saves the item's current favourite flag: a set flag inserts or replaces its row, and a
        // cleared flag deletes it.
        if (item.favorite){
            viewModel.dbProvider.insert(item)
        }else{
            viewModel.dbProvider.delete(item)
        }
    }

    override fun openItem(item: Item, position: Int) {
        // The position is stored before actionOpen changes, so anything reacting to the open
        // already sees it.
        viewModel.openPosition = position
        viewModel.actionOpen.value = item
    }

}
