/*
 * Shows the saved items from a HomeViewModel shared with the activity, rebuilding a RecyclerView
 * each time actionSave emits a list. onResume attaches the observer and then calls getSaveItems,
 * and onPause detaches it, so updates reach this fragment only while it is resumed. Row events
 * come back through itemListener: actionItem stores or deletes the item and removes its row, and
 * openItem records the position and publishes the item on actionOpen.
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

class ModsSave : Fragment(), itemListener {


    /**
     * Scoped to the activity, so fragments using the same activity share one HomeViewModel; lazy
     * defers requireActivity until first use, after attach.
     */
    val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(
                requireActivity(),
                BaseViewModelFactory { HomeViewModel(requireActivity().applicationContext) }).get(HomeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }

    override fun onResume() {
        super.onResume()

        // The activity is the lifecycle owner here, and it outlives this fragment's resumed state,
        // so the removeObserver in onPause is what stops updates.
        viewModel.actionSave.observe(requireActivity(), observer)
        viewModel.getSaveItems(requireActivity())
    }

    override fun onPause() {
        viewModel.actionSave.removeObserver(observer)

        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Each emission builds a new ModsAdapter and scrolls to viewModel.openPosition, keeping the
     * list place after an item was opened; isAdded skips emissions that arrive after detach.
     */
    val observer = object : Observer<ArrayList<Item>> {
        override fun onChanged(t: ArrayList<Item>) {
            if (isAdded) {

                requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
                    layoutManager = LinearLayoutManager(requireActivity())

                    val adapter = ModsAdapter(requireActivity(), t, this@ModsSave)

                    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

                    requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(viewModel.openPosition)

                    // hide the loading indicator shortly after the list is shown
                    Handler().postDelayed({
                        // Uses view? because the view may already be destroyed when this runs 500
                        // ms later.
                        view?.findViewById<LinearLayout>(R.id.progressBar)?.visibility = View.GONE
                    }, 500)

                }
            }
        }
    }

    /**
     * favorite picks the database action: true inserts and false deletes. Either way the row is
     * then removed from viewModel.items, and nothing is removed when items is null.
     */
    override fun actionItem(item: Item, position: Int) {

        if (item.favorite)
            viewModel.dbProvider.insert(item)
        else
            viewModel.dbProvider.delete(item)

        viewModel.items?.run {
            removeAt(position)

            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as ModsAdapter).notifyDataSetChanged()
        }
    }

    /**
     * The observer reads openPosition back to restore the scroll when the list is shown again.
     */
    override fun openItem(item: Item, position: Int) {
        viewModel.openPosition = position
        viewModel.actionOpen.value = item
    }



}
