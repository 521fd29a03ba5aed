package buk.borodisas.sampio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import buk.borodisas.sampio.activities.biggystation;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Job 1: the subscription gate, started as the launcher, on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionGateTest {
    private static final String SKU = "pop_styled_subscription";
    private static final String PACKAGE = "buk.borodisas.sampio";
    private static final String HELP =
            "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US";

    /**
     * BillingClient's lists and NEXT_PURCHASE are static; clearing them makes each test start
     * unpaid, with nothing listed.
     */
    @Before
    public void emptyStore() {
        BillingClient.LISTING.clear();
        BillingClient.OWNED.clear();
        BillingClient.NEXT_PURCHASE = null;
    }

    private static void list() {
        BillingClient.LISTING.add(new SkuDetails(SKU, BillingClient.SkuType.SUBS, "$4.99"));
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An explicit Intent gives its class name; an implicit one gives its action and data, such
        // as ACTION_VIEW followed by the address.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    /**
     * The gate stays open and its splash cover is not visible: this is the unpaid state.
     */
    private static void assertOffer(Activity activity) {
        assertFalse(activity.isFinishing());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.constpopsplash).getVisibility());
    }

    @Test
    public void unpaidShowsTheOfferAtTheStorePrice() throws Exception {
        list();
        Activity activity = Start.launch();
        assertOffer(activity);

        TextView offer = activity.findViewById(R.id.olakond);
        // The store price, $4.99 here, appears three times among the strings q1 to q4.
        assertEquals(activity.getString(R.string.q1) + " $4.99 " + activity.getString(R.string.q2) + " $4.99 "
                + activity.getString(R.string.q3) + " $4.99 " + activity.getString(R.string.q4), offer.getText().toString());
        Spanned text = (Spanned) offer.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Only the help address is a link, and its span covers exactly the address's text.
        assertEquals(1, links.length);
        assertEquals(HELP, text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(offer);
        assertEquals(Intent.ACTION_VIEW + " " + HELP, started(activity));

        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals("android.resource://" + PACKAGE + "/" + R.raw.ant, video.getVideoURIString());
        MediaPlayer player = new MediaPlayer();
        // The prepared listener is called by hand; the gate must set looping on the player and
        // start the video.
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.findViewById(R.id.term).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://docs.example/terms-of-service", started(activity));
        activity.findViewById(R.id.poli).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://docs.example/privacy-policy", started(activity));

        // Nothing bought in the flow: it is cancelled and the offer stays.
        activity.findViewById(R.id.bot).performClick();
        // A cancelled flow shows no toast, unlike a missing listing.
        assertNull(ShadowToast.getLatestToast());
        assertOffer(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAListingTheBuyButtonSaysError() throws Exception {
        Activity activity = Start.launch();
        assertOffer(activity);
        activity.findViewById(R.id.bot).performClick();
        // With nothing listed, the buy button toasts Error, and the links still work.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.term).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://docs.example/terms-of-service", started(activity));
    }

    @Test
    public void onlyAPurchasedSubscriptionForThisPackagePasses() throws Exception {
        // The right id under another package still gets the offer, and so does a pending purchase
        // for this package.
        BillingClient.OWNED.add(new Purchase("other.app", SKU, Purchase.PurchaseState.PURCHASED, "a"));
        assertOffer(Start.launch());
        BillingClient.OWNED.set(0, new Purchase(PACKAGE, SKU, Purchase.PurchaseState.PENDING, "b"));
        assertOffer(Start.launch());

        BillingClient.OWNED.set(0, new Purchase(PACKAGE, SKU, Purchase.PurchaseState.PURCHASED, "c"));
        Activity activity = Start.launch();
        // Only a purchased subscription for this package finishes the gate and starts
        // biggystation.
        assertTrue(activity.isFinishing());
        assertEquals(biggystation.class.getName(), started(activity));
    }

    @Test
    public void aPurchaseFromTheBuyButtonIsAcknowledgedThenOpensTheMods() throws Exception {
        list();
        Purchase purchase = new Purchase(PACKAGE, SKU, Purchase.PurchaseState.PURCHASED, "token");
        // launchBillingFlow buys this once, adds it to OWNED and hands it to the gate's listener.
        BillingClient.NEXT_PURCHASE = purchase;
        Activity activity = Start.launch();
        assertOffer(activity);
        activity.findViewById(R.id.bot).performClick();
        // The purchase is acknowledged by its token before biggystation opens.
        assertTrue(purchase.isAcknowledged());
        assertTrue(activity.isFinishing());
        assertEquals(biggystation.class.getName(), started(activity));
    }
}
