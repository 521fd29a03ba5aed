/*
 * Shows a splash screen whose progress bar advances one step every stepDelay ms until it reaches
 * 100, then calls showMain on the hosting biggystation activity. onActivityCreated sets stepDelay
 * before onResume starts the chain. onPause removes the pending step, and the next onResume
 * continues from the current progress.
 */
package buk.borodisas.sampio.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import buk.borodisas.sampio.R
import buk.borodisas.sampio.activities.biggystation

class Splash : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // delay per progress step, so 100 steps take about duration ms
        stepDelay = duration/100
    }


    override fun onResume() {
        super.onResume()


        setRun()

    }

    override fun onPause() {
        handler.removeCallbacks(runnable)
        super.onPause()
    }

    /**
     * Stays 0 until onActivityCreated sets it.
     */
    var stepDelay = 0

    val handler = Handler()
    val duration: Int = 3000

    /**
     * Adds 1 per run. With duration 3000, stepDelay is 30, so 100 steps take about 3000 ms. At 100
     * or more it hands over instead of rescheduling, which ends the chain.
     */
    var runnable = object : Runnable {
        override fun run() {
            requireView().findViewById<ProgressBar>(R.id.progressBar).progress = requireView().findViewById<ProgressBar>(R.id.progressBar).progress + 1

            if (requireView().findViewById<ProgressBar>(R.id.progressBar).progress >= 100) (requireActivity() as biggystation).showMain()
            else setRun()
        }
    }

    fun setRun(){
        handler.postDelayed(runnable, stepDelay.toLong())

    }

}
