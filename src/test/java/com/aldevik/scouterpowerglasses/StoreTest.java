/*
 * Exercises the in-app store panel against the activity's BillingClient. The panel opens by a
 * click and shows each offer's description with a Buy button. A purchase is recorded in the
 * default SharedPreferences only when the client reports it paid, and bought products are marked
 * with their buttons disabled. Owned products are restored, and close takes the panel out of the
 * view tree.
 */
package com.aldevik.scouterpowerglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static CameraActivity openStore() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        activity.findViewById(R.id.white_store).performClick();
        // Idling runs what the main looper holds, including the billing client's posted offers
        // reply that fills the descriptions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(CameraActivity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void offersShowAndAnUnpaidPurchaseChangesNothing() {
        CameraActivity activity = openStore();
        assertEquals(activity.getNoAdsOffer().getDescription(), text(activity, R.id.txt_store_descr_no_ads));
        assertEquals(activity.getFullPowerOffer().getDescription(), text(activity, R.id.txt_store_descr_full_power));
        assertEquals("Buy", text(activity, R.id.btn_store_ads));
        assertEquals("Buy", text(activity, R.id.btn_store_full_power));

        // Nothing is marked paid yet, so purchase reports false and neither the preference nor the
        // button may change.
        activity.findViewById(R.id.btn_store_ads).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("scouter.noads", false));
        assertEquals("Buy", text(activity, R.id.btn_store_ads));
    }

    @Test
    public void aPaidProductIsBoughtAndAnOwnedOneRestored() {
        CameraActivity activity = openStore();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // setPaid must come before the click, since purchase answers from the paid set at the
        // moment it is called.
        activity.billingClient.setPaid("scouter.fullpower");
        activity.findViewById(R.id.btn_store_full_power).performClick();
        assertTrue(preferences.getBoolean("scouter.fullpower", false));
        assertEquals("Bought", text(activity, R.id.btn_store_full_power));
        assertFalse(activity.<Button>findViewById(R.id.btn_store_full_power).isClickable());

        // No-ads is now paid without its Buy button being pressed, so only restore, which reads
        // the client's owned set, can mark it bought.
        activity.billingClient.setPaid("scouter.noads");
        activity.findViewById(R.id.btn_store_restore).performClick();
        assertTrue(preferences.getBoolean("scouter.noads", false));
        assertEquals("Bought", text(activity, R.id.btn_store_ads));
    }

    @Test
    public void closeRemovesTheStore() {
        CameraActivity activity = openStore();
        activity.findViewById(R.id.btn_store_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.btn_store_ads));
    }
}
