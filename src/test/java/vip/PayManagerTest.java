/*
 * Checks PayManager.launchPurchase against StandInPlayStore in four cases: an argument value it
 * rejects at once, an unpaid purchase, an unknown product and a paid one, then acknowledges the
 * paid purchase. Each call gets a fresh Answers, so its event list holds only that call's
 * callbacks, and ShadowLooper.idleMainLooper runs the replies posted to the main thread before
 * every assertion but the first.
 */
package vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.android.billingclient.api.StandInPlayStore;
import com.ellevik.scannerhd.pay.ThirdPaymentInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.payment2.PayManager;
import standin.StandInServer;

/**
 * Google Play purchases through PayManager and the app's billing wrapper: what the store answers is
 * turned into the payment records that PayClient verifies with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /** Every answer PayManager gives, in order. */
    private static final class Answers implements PayManager.PayCallback {
        /**
         * Callback names in arrival order, with the code or token appended, so one toString
         * comparison checks both which callbacks ran and how many, e.g. "[error 1]".
         */
        final List<String> events = new ArrayList<>();
        /**
         * Last list given to onPurchased; stays null if the purchase never succeeds.
         */
        List<ThirdPaymentInfo> purchased;

        @Override
        public void onPurchased(List<ThirdPaymentInfo> list) {
            events.add("purchased");
            purchased = list;
        }

        @Override
        public void onPurchasesRestored(List<ThirdPaymentInfo> list, boolean cacheFailedWhenSuccess) {
            events.add("restored");
        }

        @Override
        public void onConsumed(String token) {
            events.add("consumed " + token);
        }

        @Override
        public void onError(int responseCode) {
            events.add("error " + responseCode);
        }
    }

    /**
     * Runs once before any test, so the product listing that supplies the ¥88 price is in place
     * for every purchase below.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The server's operator lists its products in the store.
        StandInServer.start();
    }

    @Test
    public void unpaidFlowFailsAndPaidOneIsRecordedAndAcknowledged() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayManager payManager = PayManager.getInstance(RuntimeEnvironment.getApplication());

        Answers unsupported = new Answers();
        // Answered synchronously: the error is already recorded without idling the looper.
        payManager.launchPurchase("yearly", "SO1", activity, 3, unsupported);
        assertEquals("[error 1000]", unsupported.events.toString());

        Answers unpaid = new Answers();
        payManager.launchPurchase("yearly", "SO1", activity, 1, unpaid);
        ShadowLooper.idleMainLooper();
        assertEquals("[error 1]", unpaid.events.toString());

        Answers unknown = new Answers();
        payManager.launchPurchase("no_such_product", "SO2", activity, 2, unknown);
        ShadowLooper.idleMainLooper();
        assertEquals("[error 4]", unknown.events.toString());

        Answers paid = new Answers();
        // Only the next launch is paid; without this the yearly purchase stays unpaid and ends in
        // error 1, as with SO1.
        StandInPlayStore.payNextPurchase();
        payManager.launchPurchase("yearly", "SO3", activity, 1, paid);
        ShadowLooper.idleMainLooper();
        assertEquals("[purchased]", paid.events.toString());
        ThirdPaymentInfo info = paid.purchased.get(0);
        assertEquals("yearly", info.getSkuId());
        assertEquals("¥88", info.getPrice());
        // The id passed to launchPurchase comes back as the developer payload, which ties the
        // store purchase to that id.
        assertEquals("SO3", info.getDeveloperPayload());
        assertFalse(info.isAcknowledged());

        payManager.acknowledgePurchase(info.getPurchaseToken(), info.getDeveloperPayload(), 1);
        ShadowLooper.idleMainLooper();
        // The acknowledgement reaches the paid purchase's Answers through onConsumed, so it is the
        // second event, after purchased.
        assertEquals("consumed " + info.getPurchaseToken(), paid.events.get(1));
    }
}
