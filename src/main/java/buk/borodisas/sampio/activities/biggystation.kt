/*
 * Hosts every screen in one content frame and ties them together through a shared HomeViewModel.
 * It starts on Splash; showMain switches to the Mods tab and reveals the tab bar, and the two tab
 * buttons swap between Mods and ModsSave while setting itemType to 1 or 2. The actionOpen event
 * opens ModDetail. The actionDownload event runs a storage permission check; once both permissions
 * are held, a DownloadTask copies the item at openPosition out of the assets and later broadcasts
 * an "install.mod" intent.
 */
package buk.borodisas.sampio.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import buk.borodisas.sampio.R
import buk.borodisas.sampio.Utils
import buk.borodisas.sampio.fragments.ModDetail
import buk.borodisas.sampio.fragments.Mods
import buk.borodisas.sampio.fragments.ModsSave
import buk.borodisas.sampio.fragments.Splash
import buk.borodisas.sampio.models.Item
import buk.borodisas.sampio.viewmodels.BaseViewModelFactory
import buk.borodisas.sampio.viewmodels.HomeViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.android.synthetic.main.activity_main.*

class biggystation : AppCompatActivity() {

    // Created on first access; ViewModelProviders keeps one instance per activity across
    // configuration changes, and the factory lambda runs only when none exists yet.
    val viewModel by lazy {
        ViewModelProviders.of(this, BaseViewModelFactory {
            HomeViewModel(applicationContext)
        }).get(HomeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        viewModel.actionOpen.observe(this, object : Observer<Item> {
            override fun onChanged(t: Item?) {
                // Taking the item's own type lets onBackPressed choose which tab to return to,
                // since it handles the values 3 and 4.
                if(t!=null){
                    viewModel.itemType = t.type
                    supportFragmentManager.beginTransaction().replace(R.id.content_frame, ModDetail())
                        .commitAllowingStateLoss()
                }
            }
        })

        viewModel.actionDownload.observe(this, object : Observer<Item> {
            override fun onChanged(t: Item?) {
                // The emitted item is ignored; initAdapter picks the item to copy from
                // viewModel.openPosition.
                checkPermission()

            }
        })


        buttonMods.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                buttonMods.setBackgroundResource(R.drawable.back_item_select)
                buttonSaveMods.setBackgroundResource(R.drawable.back_item_unselect)
                viewModel.itemType = 1
                dividerMods.visibility = View.VISIBLE
                dividerSave.visibility = View.GONE
                textMods.setTextColor(resources.getColor(R.color.white))
                textSave.setTextColor(resources.getColor(R.color.grey))
                supportFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, Mods())
                    .commitAllowingStateLoss()
            }
        })

        buttonSaveMods.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                buttonMods.setBackgroundResource(R.drawable.back_item_unselect)
                buttonSaveMods.setBackgroundResource(R.drawable.back_item_select)
                viewModel.itemType = 2
                dividerMods.visibility = View.GONE
                dividerSave.visibility = View.VISIBLE
                textMods.setTextColor(resources.getColor(R.color.grey))
                textSave.setTextColor(resources.getColor(R.color.white))
                supportFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, ModsSave())
                    .commitAllowingStateLoss()
            }
        })
        // commitAllowingStateLoss avoids an exception if the state was already saved, but such a
        // change can be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, Splash())
            .commitAllowingStateLoss()
    }

    fun showMain() {
        buttonMods.performClick()
        showAnim(layoutTabs)
    }

    fun showAnim(v: View) {
        v.visibility = View.VISIBLE
        val anim = ScaleAnimation(
            0f,
            1.0f,
            0f,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        anim.duration = 200
        // fillAfter keeps the final full-size frame; clearing the animation on end then leaves the
        // view plainly visible.
        anim.fillAfter = true
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                v.clearAnimation()
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
        v.startAnimation(anim)
    }

    fun checkPermission() {
        // Runtime permissions exist from API 23; below that they are granted at install, so the
        // copy starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            val denied = java.util.ArrayList<String>()
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                denied.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                denied.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (denied.isNotEmpty())
                requestPermissions(denied.toTypedArray(), 100)
            else {
                initAdapter()
            }
        } else {
            initAdapter()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Reads the current grant state again instead of using grantResults; if either permission
        // is still denied, nothing further happens and the copy does not start.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= 23) {
                val denied = java.util.ArrayList<String>()
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                    denied.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                    denied.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (denied.isEmpty())
                    initAdapter()
            } else {
                initAdapter()
            }
        }
    }

    override fun onBackPressed() {
        // itemType 3 returns to the Mods tab and 4 to the saved tab instead of leaving; any other
        // value, including 1 and 2, gets the default Back handling.
        if (viewModel.itemType == 3)
            buttonMods.performClick()
        else if (viewModel.itemType == 4)
            buttonSaveMods.performClick()
        else
            super.onBackPressed()
    }

    private fun initAdapter() {
        // Nothing happens if items is null; an openPosition outside the list throws
        // IndexOutOfBoundsException.
        viewModel.items?.let {
            DownloadTask(this@biggystation, it[viewModel.openPosition]).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR
            )
        }
    }


    // Copies one bundled asset to shared storage on a pool thread, then announces it with a
    // broadcast.
    open class DownloadTask(
        var context: Context,
        private val item: Item
    ) : AsyncTask<Void, Void, Boolean>() {

        /**
         * Resolved when the task is constructed, on the calling thread, so the target folder
         * exists before doInBackground runs.
         */
        var file: File = Utils.getFile(context, item.hob2)

        override fun doInBackground(vararg params: Void): Boolean {
            try {
                val input: InputStream = context.assets.open("lirtaker/${item.hob2}")

                val output: OutputStream = FileOutputStream(file)
                val buffer = ByteArray(1024)
                var bytesRead = input.read(buffer)
                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the bytes actually read, such as 300 for a short final chunk.
                while (bytesRead > 0) {
                    output.write(buffer, 0, bytesRead)
                    bytesRead = input.read(buffer)
                }
                input.close()
                output.close()
                return true
            } catch (ex: Throwable) {
                ex.printStackTrace()
                return false
            }
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // onPostExecute runs on the main thread, so this Handler posts to the main looper;
            // 2000 ms later the broadcast carries the file name, not a path, whatever the result
            // was.
            Handler().postDelayed({
                val intent = Intent("install.mod")
                intent.putExtra("file", item.hob2)
                context.sendBroadcast(intent)
            }, 2000)
        }
    }
}
