/*
 * Shows the item currently held by the shared HomeViewModel and lets the user mark it as a
 * favourite and download or install it. Each new item value refills the title, description, image
 * and favourite icon, and rebinds the click handlers. The favourite toggle writes straight to the
 * database. The download button either installs an existing file or posts the item to
 * actionDownload. A broadcast receiver then switches the button to install once the matching file
 * is reported, and onDestroyView unregisters that receiver.
 */
package buk.borodisas.sampio.fragments

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import buk.borodisas.sampio.R
import buk.borodisas.sampio.Utils
import buk.borodisas.sampio.models.Item
import buk.borodisas.sampio.viewmodels.BaseViewModelFactory
import buk.borodisas.sampio.viewmodels.HomeViewModel

class ModDetail : Fragment() {
    /**
     * The view model is scoped to the activity, so fragments using the same owner share one
     * HomeViewModel. The factory lambda only runs when none exists yet.
     */
    val viewModel by lazy {
        ViewModelProviders.of(requireActivity(), BaseViewModelFactory { HomeViewModel(requireActivity().applicationContext) })
                .get(HomeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mod, container, false)
    }

    /**
     * Holds the receiver registered for the latest item value. It is null before the first value
     * and after onDestroyView.
     */
    var receiver: BroadcastReceiver? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observed with the view's lifecycle, so the observer goes when the fragment's view is
        // destroyed.
        viewModel.getItem().observe(viewLifecycleOwner) { item: Item ->
            requireView().findViewById<TextView>(R.id.itemTitle).text = item.title
            requireView().findViewById<TextView>(R.id.itemDesk).text = item.description
            if (item.favorite) {
                requireView().findViewById<ImageView>(R.id.itemFav).setImageResource(R.mipmap.fav)
            } else {
                requireView().findViewById<ImageView>(R.id.itemFav).setImageResource(R.mipmap.fav_empty)
            }

            // Item images are read from the app's assets under billiess, named by hob1, using an
            // android_asset file URI.
            Glide.with(requireActivity()).load(Uri.parse("file:///android_asset/billiess/${item.hob1}")).into(requireView().findViewById(R.id.image))
            requireView().findViewById<ImageView>(R.id.itemFav).setOnClickListener {
                // Flips the flag on the observed Item object itself, without posting a new value.
                // The icon and the database are then brought into line: a set flag inserts or
                // replaces the row, and a cleared flag deletes it.
                item.favorite = !item.favorite
                if (item.favorite) {
                    requireView().findViewById<ImageView>(R.id.itemFav).setImageResource(R.mipmap.fav)
                } else {
                    requireView().findViewById<ImageView>(R.id.itemFav).setImageResource(R.mipmap.fav_empty)
                }

                if (item.favorite) {
                    viewModel.dbProvider.insert(item)
                } else {
                    viewModel.dbProvider.delete(item)
                }
            }

            // The label depends on whether Utils.getFile already finds a file for hob2. It is
            // recomputed on every new item value.
            if (Utils.getFile(requireContext(), item.hob2).exists()) {
                requireView().findViewById<TextView>(R.id.textDownload).setText(R.string.install)
            } else {
                requireView().findViewById<TextView>(R.id.textDownload).setText(R.string.download)
            }

            requireView().findViewById<LinearLayout>(R.id.buttonDownload).setOnClickListener {
                val file = Utils.getFile(requireContext(), item.hob2)
                // Installing requires the package com.mojang.minecraftpe. getPackageInfo throws
                // NameNotFoundException when that package is absent, which leads to the store
                // fallback below.
                if (file.exists()) {
                    try {
                        requireActivity().packageManager.getPackageInfo("com.mojang.minecraftpe", 0)
                        Utils.installModOld(requireActivity(), file.name, file)
                    } catch (e: PackageManager.NameNotFoundException) {
                        // Minecraft is not installed: open its store page instead
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mojang.minecraftpe")))
                        } catch (anfe: ActivityNotFoundException) {
                            // If no app handles market: URIs, the same listing is opened as a web
                            // page instead.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe")))
                        }

                    }
                }else{
                    // The button stays disabled until the receiver below sees the matching
                    // broadcast and enables it again.
                    requireView().findViewById<LinearLayout>(R.id.buttonDownload).isEnabled = false
                    requireView().findViewById<TextView>(R.id.textDownload).setText(R.string.downloading)
                    // This fragment only hands the item over through actionDownload. Whoever
                    // observes that LiveData does the download.
                    viewModel.actionDownload.postValue(item)
                }
            }

            // Each new item value registers a receiver; onDestroyView unregisters it.
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent != null) {
                        // Broadcasts carry a key in the "file" extra. Only one equal to this
                        // item's hob2 changes the button, and others are ignored. The view?. calls
                        // skip the update if the view is already gone.
                        if (item.hob2 == intent.getStringExtra("file")){
                            view?.findViewById<LinearLayout>(R.id.buttonDownload)?.let {
                                it.isEnabled = true
                            }
                            view?.findViewById<TextView>(R.id.textDownload)?.let {
                                it.setText(R.string.install)
                            }

                        }

                    }
                }
            }
            // The receiver is registered on the activity, so it must be unregistered there too.
            // onDestroyView does that.
            requireActivity().registerReceiver(receiver, IntentFilter("install.mod"))
            // Hides the progress overlay 500 ms after each item value. The update is skipped if
            // the view was destroyed in the meantime.
            Handler().postDelayed({ view?.findViewById<LinearLayout>(R.id.progressBar)?.let {
                it.visibility = LinearLayout.GONE
            } }, 500)

        }


        requireView().findViewById<ImageView>(R.id.itemBack).setOnClickListener {
            requireActivity().onBackPressed()

        }
    }

    override fun onDestroyView() {
        // Unregisters the stored receiver and clears the field, so a later call finds nothing to
        // unregister.
        receiver?.let { requireActivity().unregisterReceiver(it) }
        receiver = null
        super.onDestroyView()
    }

}
