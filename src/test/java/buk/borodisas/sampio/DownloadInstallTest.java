package buk.borodisas.sampio;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import buk.borodisas.sampio.activities.biggystation;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 7 and 8: download and install of a mod from its detail page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {
    /**
     * Install opens the mod in this package, or opens its store page when the package is not
     * installed.
     */
    private static final String GAME = "com.mojang.minecraftpe";
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private biggystation activity;
    private File file;
    private Path storage;

    @Before
    public void openTheFirstMod() {
        // DownloadTask's copy runs on the calling thread, so that the test knows when it is done.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One shared storage, as on a device: the public Downloads folder lies inside it.
        storage = RuntimeEnvironment.getTempDirectory().create("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // The path the download should land on; assertCopied checks it is storage/Download/Sampio
        // Mods/castle.mcworld.
        file = Utils.Companion.getFile(app, "castle.mcworld");
        activity = Robolectric.buildActivity(biggystation.class).setup().get();
        // 4000 ms covers the splash and the list's cover, as in CatalogueTest.start.
        CatalogueTest.idle(4000);
        open();
    }

    private void open() {
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // 600 ms passes the detail page's 500 ms loading cover.
        CatalogueTest.idle(600);
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.textDownload)).getText().toString();
    }

    private void press() {
        activity.findViewById(R.id.buttonDownload).performClick();
        // idle(0) runs only what the click made due now, not the delayed two-second step before
        // Install.
        CatalogueTest.idle(0);
    }

    private void assertCopied() throws Exception {
        // The copy must be byte for byte the asset under lirtaker/, and it must sit at the public
        // path.
        try (InputStream asset = app.getAssets().open("lirtaker/castle.mcworld")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        assertEquals(new File(storage.toFile(), "Download/Sampio Mods/castle.mcworld"), file);
    }

    private void assertInstallOnAfterTwoSeconds() {
        // The button stays off for 2000 ms after the copy: still off at 1900 ms and on by 2100 ms.
        CatalogueTest.idle(1900);
        assertFalse(activity.findViewById(R.id.buttonDownload).isEnabled());
        CatalogueTest.idle(200);
        assertTrue(activity.findViewById(R.id.buttonDownload).isEnabled());
        assertEquals(activity.getString(R.string.install), label());
    }

    @Test
    public void downloadCopiesTheModThenTurnsTheButtonToInstall() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        assertEquals(activity.getString(R.string.download), label());
        press();
        assertEquals(activity.getString(R.string.downloading), label());
        assertCopied();
        assertInstallOnAfterTwoSeconds();
    }

    @Test
    public void deniedStorageIsAskedForAndTheCopyWaitsForTheGrant() throws Exception {
        press();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The page asks with code 100; a result with another code would not reach the waiting
        // copy.
        assertEquals(100, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(100, STORAGE, denied);
        // With both permissions denied, nothing is written.
        assertFalse(file.exists());

        // A broadcast for another file leaves the page alone.
        app.sendBroadcast(new Intent("install.mod").putExtra("file", "cars.mcaddon"));
        CatalogueTest.idle(0);
        assertFalse(activity.findViewById(R.id.buttonDownload).isEnabled());
        assertEquals(activity.getString(R.string.downloading), label());

        shadowOf(app).grantPermissions(STORAGE);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // A later grant with the same code starts the copy without a second press.
        activity.onRequestPermissionsResult(100, STORAGE, granted);
        assertCopied();
        assertInstallOnAfterTwoSeconds();
    }

    @Test
    public void leavingThePageWhileItDownloadsKeepsTheDownloadAndTheApp() {
        shadowOf(app).grantPermissions(STORAGE);
        press();
        // This leaves the page during its two-second wait; the file must still be written, and
        // reopening the page shows Install.
        activity.onBackPressed();
        CatalogueTest.idle(2100);
        assertTrue(file.exists());
        open();
        assertEquals(activity.getString(R.string.install), label());
        // The page that was left listens no more: one receiver, the open page's.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("install.mod")).count());
    }

    private Intent install() {
        shadowOf(app).grantPermissions(STORAGE);
        press();
        CatalogueTest.idle(2100);
        // The second press, on the Install button, starts the Intent that is returned.
        press();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void installOpensTheModInTheGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        // Robolectric's package manager now reports the game as installed.
        shadowOf(app.getPackageManager()).installPackage(game);
        Intent intent = install();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A content URI from the app's provider; the space in "Sampio Mods" becomes %20.
        assertEquals("content://buk.borodisas.sampio.provider/downloads/Sampio%20Mods/castle.mcworld", intent.getDataString());
        // This flag lets the game read the provider's file.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withoutTheGameInstallOpensItsStorePage() {
        assertEquals("market://details?id=" + GAME, install().getDataString());
    }

    @Test
    public void withoutAStoreAppInstallOpensTheStoreWebPage() {
        String web = "https://play.google.com/store/apps/details?id=" + GAME;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(web, install().getDataString());
    }
}
