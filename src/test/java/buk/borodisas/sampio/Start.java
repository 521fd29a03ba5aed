package buk.borodisas.sampio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the app started as Android starts it, under Robolectric (mvn test -Dtest=Start).
 * It prints the text of each view that the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Resolves the launcher activity from the manifest's MAIN/LAUNCHER intent and starts it. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs what starting the activity posted to the main looper, before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws ClassNotFoundException {
        // As the store would: the subscription listed at a price, and nothing bought.
        BillingClient.LISTING.add(new SkuDetails("pop_styled_subscription", BillingClient.SkuType.SUBS, "$4.99"));
        print(launch().getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children, so only what the screen shows
        // gets printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth first, in child order, so the text prints in the order of the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
