/*
 * Helpers that hand a file to another app for viewing and that find where files are stored on
 * shared storage. getFile builds on getFolder, so asking for a file path also creates the app's
 * folder under public Downloads if it is missing.
 */
package buk.borodisas.sampio

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

class Utils {

    companion object{
        /**
         * The MIME type below API 24 is application/ followed by url's extension, or by all of url
         * when it has no dot.
         */
        fun installModOld( context: Context, url:String,file: File){
            try {
                val contentUri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".provider",
                    file
                )

                // For url "a/b.zip" this gives "zip"; only the branch below API 24 uses it.
                val fileType = url.substring(url.lastIndexOf(".") + 1)
                val intent: Intent
                if (Build.VERSION.SDK_INT >= 24) {
                    intent = Intent(Intent.ACTION_VIEW, contentUri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.fromFile(file), "application/$fileType")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)

            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }

        fun getFolder(context: Context): File {
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                context.resources.getString(R.string.app_name)
            )
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }

        fun getFile(context: Context,url: String): File {
            return File(getFolder(context), url)
        }
    }

}
