package buk.borodisas.sampio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import buk.borodisas.sampio.activities.biggystation;
import buk.borodisas.sampio.db.DataBase;
import buk.borodisas.sampio.db.DbDao;
import buk.borodisas.sampio.fragments.ModDetail;
import buk.borodisas.sampio.fragments.Mods;
import buk.borodisas.sampio.fragments.ModsSave;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2 to 6: behind the gate, biggystation's splash, tabs, favourites and detail page. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Indexed alike: row i lists TITLES[i], is saved in the database under FILES[i], and its
     * image's centre has colour COLOURS[i].
     */
    static final String[] TITLES = {"Stone Castle", "Cars", "Furniture"};
    static final String[] FILES = {"castle.mcworld", "cars.mcaddon", "furniture.mcpack"};
    /** The colour of each mod's image in assets/billiess/. */
    static final int[] COLOURS = {0xff6d4c41, 0xffc62828, 0xff00897b};

    biggystation activity;
    DbDao dao;

    /**
     * Clears every table before each test, so a star saved in an earlier test cannot show up as
     * saved here.
     */
    @Before
    public void emptyDatabase() {
        dao = DataBase.Companion.getDatabase(RuntimeEnvironment.getApplication()).getItemDao();
        DataBase.Companion.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
    }

    /**
     * Moves the paused main looper's clock on by millis and runs whatever falls due, delayed posts
     * included; idle(0) runs only what is already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts biggystation and waits out its splash and the list's loading cover. */
    biggystation start() {
        activity = Robolectric.buildActivity(biggystation.class).setup().get();
        // The splash fills in about 3000 ms and the list's cover lifts 500 ms later, so 4000 ms
        // leaves about 500 ms of slack.
        idle(4000);
        return activity;
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    RecyclerView list() {
        return activity.findViewById(R.id.recyclerView);
    }

    View row(int position) {
        // Only laid-out rows have a holder; a position that is not laid out gives null, and this
        // line then throws a NullPointerException.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    static int star(ImageView view) {
        // This is the resource the drawable was made from, so R.mipmap.fav and R.mipmap.fav_empty
        // can be compared as ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Glide decodes on its own threads: waits for the image, then reads its centre's colour. */
    static int centre(ImageView view) throws InterruptedException {
        // This makes up to 100 tries of 20 ms, about two seconds in all; each idle delivers what
        // Glide posted to the main thread. If no image arrives, getBitmap below fails on null.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The pixel is ARGB, in the same form as COLOURS.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    int rowStar(int position) {
        return star(row(position).findViewById(R.id.item_favorite));
    }

    String rowTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.item_title)).getText().toString();
    }

    /** Clicks, then lets 100 ms pass: less than the 500 ms a page waits to lift its loading cover. */
    void click(View view) {
        view.performClick();
        idle(100);
    }

    @Test
    public void splashFillsInAboutThreeSecondsThenTheModsTabListsTheCatalogue() throws Exception {
        activity = Robolectric.buildActivity(biggystation.class).setup().get();
        // 1500 ms is half of the splash's roughly 3000 ms, so the bar should be near 50; the range
        // 35 to 65 allows for the timing of its ticks.
        idle(1500);
        int progress = ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress();
        assertTrue("progress " + progress, progress > 35 && progress < 65);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutTabs).getVisibility());

        idle(2000);
        assertTrue(shown() instanceof Mods);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTabs).getVisibility());
        assertEquals(activity.getColor(R.color.white), ((TextView) activity.findViewById(R.id.textMods)).getCurrentTextColor());
        // The three mods plus a fourth row, which the last two asserts show is the empty
        // placeholder.
        assertEquals(4, list().getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(TITLES[i], rowTitle(i));
            assertTrue(((TextView) row(i).findViewById(R.id.item_description)).getText().length() > 0);
            assertEquals(R.mipmap.fav_empty, rowStar(i));
            assertEquals(COLOURS[i], centre(row(i).findViewById(R.id.item_image)));
        }
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.item_empty).getVisibility());
        assertEquals(View.GONE, row(3).findViewById(R.id.itemMod).getVisibility());
    }

    @Test
    public void aPausedSplashKeepsItsPaceAndARotationLeavesNoWorkForADeadPage() {
        ActivityController<biggystation> controller = Robolectric.buildActivity(biggystation.class).setup();
        activity = controller.get();
        // 500 ms, then a pause and resume, then 1000 ms. The bar is still near 50, so a pause
        // neither restarts the splash nor stops its clock.
        idle(500);
        controller.pause().resume();
        idle(1000);
        int progress = ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress();
        assertTrue("progress " + progress, progress > 35 && progress < 65);

        // Rotations on the splash and on a detail page: the old screen gets no more ticks or items.
        controller.recreate();
        activity = controller.get();
        idle(4000);
        click(row(0));
        controller.recreate();
        activity = controller.get();
        // 600 ms passes the detail page's 500 ms loading cover.
        idle(600);
        assertEquals(TITLES[0], ((TextView) activity.findViewById(R.id.itemTitle)).getText().toString());
    }

    @Test
    public void theStarOnARowSavesAndDeletesTheModAndTheSavedStateSurvivesANewStart() {
        start();
        click(row(1).findViewById(R.id.item_favorite));
        assertEquals(R.mipmap.fav, rowStar(1));
        // Starring writes the row's title to the database under the mod's file name.
        assertEquals(TITLES[1], dao.getItem(FILES[1]).getHob3());

        // A new activity reads the same database, so the star shown here comes from the stored
        // state.
        start();
        assertEquals(R.mipmap.fav, rowStar(1));
        assertEquals(R.mipmap.fav_empty, rowStar(0));
        click(row(1).findViewById(R.id.item_favorite));
        assertEquals(R.mipmap.fav_empty, rowStar(1));
        assertNull(dao.getItem(FILES[1]));
    }

    @Test
    public void theSavedTabListsTheSavedModsAndUnstarringOneRemovesItsRow() {
        start();
        click(row(0).findViewById(R.id.item_favorite));
        click(row(2).findViewById(R.id.item_favorite));
        click(activity.findViewById(R.id.buttonSaveMods));
        assertTrue(shown() instanceof ModsSave);
        // Two saved rows plus the extra row, just as three mods gave four rows on the Mods tab.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(TITLES[0], rowTitle(0));
        assertEquals(TITLES[2], rowTitle(1));
        assertEquals(R.mipmap.fav, rowStar(0));
        assertEquals(R.mipmap.fav, rowStar(1));

        click(row(0).findViewById(R.id.item_favorite));
        // The row goes at once: the count drops from 3 to 2, and the remaining mod moves up to
        // position 0.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(TITLES[2], rowTitle(0));
        assertNull(dao.getItem(FILES[0]));

        // What the Saved tab un-starred shows un-starred on the Mods tab.
        click(activity.findViewById(R.id.buttonMods));
        assertEquals(R.mipmap.fav_empty, rowStar(0));
        assertEquals(R.mipmap.fav, rowStar(2));
    }

    @Test
    public void aRowOpensItsDetailPageWhoseStarSavesAndWhoseBackReturnsToItsTab() throws Exception {
        start();
        click(row(2));
        assertTrue(shown() instanceof ModDetail);
        assertEquals(TITLES[2], ((TextView) activity.findViewById(R.id.itemTitle)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.itemDesk)).getText().length() > 0);
        assertEquals(COLOURS[2], centre(activity.findViewById(R.id.image)));
        assertEquals(activity.getString(R.string.download), ((TextView) activity.findViewById(R.id.textDownload)).getText().toString());
        ImageView star = activity.findViewById(R.id.itemFav);
        assertEquals(R.mipmap.fav_empty, star(star));
        click(star);
        assertEquals(R.mipmap.fav, star(star));
        assertNotNull(dao.getItem(FILES[2]));

        // The page's own back button returns to Mods, where the star set on the page now shows.
        click(activity.findViewById(R.id.itemBack));
        assertTrue(shown() instanceof Mods);
        assertEquals(R.mipmap.fav, rowStar(2));

        // A Saved row's page goes back to Saved, with the Back key too.
        click(activity.findViewById(R.id.buttonSaveMods));
        click(row(0));
        assertEquals(TITLES[2], ((TextView) activity.findViewById(R.id.itemTitle)).getText().toString());
        activity.onBackPressed();
        // 600 ms lets the Saved tab's 500 ms cover lift.
        idle(600);
        assertTrue(shown() instanceof ModsSave);

        // Back on a tab leaves.
        activity.onBackPressed();
        // Back on a tab finishes the activity itself rather than swapping fragments.
        assertTrue(activity.isFinishing());
    }
}
