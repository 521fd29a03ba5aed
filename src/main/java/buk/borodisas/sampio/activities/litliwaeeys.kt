/*
 * Gate screen that uses the Play Billing client to check whether the user already owns an active
 * subscription, and shows a subscription offer if not. onCreate builds the client with a purchase
 * listener and connects. The connection result arrives in onBillingSetupFinished, which queries
 * owned subscriptions and either moves on to biggystation and finishes, or prepares the offer
 * screen. Preparing the offer loads the subscription's price asynchronously into skuDetails, loops
 * a background video and wires the buy button. The purchase result then comes back through the
 * listener set in onCreate, and turnit makes the help, terms and privacy links clickable.
 */
package buk.borodisas.sampio.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import buk.borodisas.sampio.R

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import pl.droidsonroids.gif.GifImageView

class litliwaeeys : AppCompatActivity(), BillingClientStateListener {
    /**
     * Assigned in onCreate before startConnection, so the billing callbacks can rely on it being
     * initialised.
     */
    lateinit var billingClient: BillingClient
    /**
     * Stays null until the price query callback fills it, and the buy button checks it before
     * starting a purchase.
     */
    var skuDetails: SkuDetails? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ruined)
        val purchaseListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                   // Each update may carry several purchases, and every one that is purchased for
                   // this package gets acknowledged.
                   for (x in purchases)
                   {
                       // Pending purchases and purchases for another package are skipped, so they
                       // are neither acknowledged nor unlock the next screen.
                       if (x.packageName!=packageName || x.purchaseState != Purchase.PurchaseState.PURCHASED)
                       {
                           continue
                       }
                       // The next screen opens only once the acknowledgement succeeds; if it
                       // fails, the user stays on this screen with no message.
                       val ackPurchaseResult = AcknowledgePurchaseResponseListener {
                           if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                               startActivity(Intent(
                                   this@litliwaeeys,
                                   biggystation::class.java
                               ))
                               finish()
                           }
                       }
                       val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                           .setPurchaseToken(x.purchaseToken).build()
                       billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchaseResult)
                   }
                }
        }
        // The billing library requires pending purchases to be enabled before build, and the
        // listener set here receives the results of launchBillingFlow.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(purchaseListener)
            .build()
        // Passing this activity as the state listener routes the connection result to
        // onBillingSetupFinished.
        billingClient.startConnection(this)
    }
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // If setup fails, nothing further happens, and the offer layout keeps whatever visibility
        // the layout file gives it.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // This queryPurchases call is synchronous and returns the subscriptions the client
            // already knows about.
            val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
            val shitters = result.purchasesList
            // No owned subscriptions at all marks the offer layout visible, and the check below
            // uses that as the signal to build the offer.
            if (shitters.isNullOrEmpty()) {
                findViewById<ConstraintLayout>(R.id.constpopsplash).visibility =
                    View.VISIBLE
            } else {
                for (x in shitters) {
                    // A match for this package in the purchased state skips the offer and moves
                    // straight on to biggystation.
                    if (x.packageName == packageName && x.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        startActivity(Intent(this@litliwaeeys, biggystation::class.java))
                        finish()
                    } else if (shitters.indexOf(x) == shitters.size -
                        1
                    ) {
                        findViewById<ConstraintLayout>(R.id.constpopsplash).visibility =
                            View.VISIBLE
                    }
                }
            }

            // The layout's visibility acts as the flag set above; the layout is hidden again while
            // the price and video are prepared.
            if (findViewById<ConstraintLayout>(R.id.constpopsplash).visibility ==
                View.VISIBLE
            ) {
                findViewById<ConstraintLayout>(R.id.constpopsplash).visibility =
                    View.INVISIBLE
                val skuList = listOf("pop_styled_subscription")
                var params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(skuList).build()
                // The callback runs later, so the price text and skuDetails are filled only after
                // this method has returned.
                billingClient.querySkuDetailsAsync(params) {
                        billingResult, skuDetailsList ->
                    if (billingResult.responseCode ==
                        BillingClient.BillingResponseCode.OK
                    ) {
                        if (!skuDetailsList.isNullOrEmpty()) {
                            // Only the first returned entry is used, since just one product id was
                            // requested.
                            skuDetails = skuDetailsList[0]
                            // The offer text is q1, price, q2, price, q3, price, q4, joined by
                            // single spaces. For example, with a price of "1.99" it reads q1 1.99
                            // q2 1.99 q3 1.99 q4.
                            findViewById<TextView>(R.id.olakond).text = getString(
                                R.string.q1
                            ) + " " + skuDetails!!.price + " " + getString(R.string.q2) + " " +
                                    skuDetails!!.price + " " + getString(R.string.q3) + " " + skuDetails!!.price + " " + getString(R.string.q4)

                            val text = findViewById<TextView>(R.id.olakond).text.toString()
                            // The link span is rebuilt here because replacing the text above
                            // discards any span that turnit set earlier.
                            if (text.contains("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")) {
                                val spannable = SpannableString(text)
                                // 89 is the length of the help link, so the span covers it exactly
                                spannable.setSpan(object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        startActivity(Intent( "android.intent.action.VIEW",
                                            Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")))
                                    }
                                }, text.indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US"), text.indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US") +89, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                                // LinkMovementMethod is what passes taps on the text to the
                                // ClickableSpan, so without it the link does nothing.
                                findViewById<TextView>(R.id.olakond).movementMethod =
                                    LinkMovementMethod()
                                findViewById<TextView>(R.id.olakond).text = spannable
                            }
                        }
                    }
                }
                // Plays the raw resource ant from this package, and the prepared listener turns on
                // looping before starting playback.
                findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse("android.resource://$packageName/" + R.raw.ant))
                findViewById<VideoView>(R.id.videoView).setOnPreparedListener { it.isLooping = true
                    findViewById<VideoView>(R.id.videoView).start()
                }
                findViewById<GifImageView>(R.id.bot).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        // A tap before the price query has returned, or after it returned nothing,
                        // shows a short "Error" toast instead of starting a purchase.
                        if (skuDetails != null) {
                            val flowParams =
                                BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!)
                                    .build()
                            // The outcome of this flow arrives in the PurchasesUpdatedListener
                            // built in onCreate, not here.
                            billingClient.launchBillingFlow(
                                this@litliwaeeys,
                                flowParams
                            )
                        } else {
                            Toast.makeText(this@litliwaeeys, "Error", Toast.LENGTH_SHORT).show()
                        }
                    }
                })

                // turnit runs right after the price query is issued, without waiting for its
                // callback, so it works on whatever text the view holds at that moment.
                turnit()
            }
        }
    }

    override fun onBillingServiceDisconnected() {

    }

    /**
     * Makes the help link inside the offer text clickable if that text contains it, then opens the
     * terms and privacy pages in a viewer app when their views are tapped.
     */
    private fun turnit()
    {
        val text = findViewById<TextView>(R.id.olakond).text.toString()
        if (text.contains("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")) {
            // The span starts at the first occurrence of the link. If the text lacks the link, the
            // branch is skipped, so indexOf never returns -1 here.
            val spannable = SpannableString(text)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent("android.intent.action.VIEW",
                        Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")))
                }
            }, text.indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US"), text.indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US") +89, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.olakond).movementMethod =
                LinkMovementMethod()
            findViewById<TextView>(R.id.olakond).text = spannable
        }
        // The terms and privacy views are wired here regardless of the offer text, using the
        // standard view intent action.
        findViewById<TextView>(R.id.term).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity((Intent("android.intent.action.VIEW",
                    Uri.parse("https://docs.example/terms-of-service"))))
            }
        })
        findViewById<TextView>(R.id.poli).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity((Intent("android.intent.action.VIEW",
                    Uri.parse("https://docs.example/privacy-policy"))))
            }
        })
    }
}
