/*
 * Drives the settings panel through real clicks on CameraActivity. The consent row shows only
 * while no-ads is unbought, and its decline button records non-personalized consent. The policy
 * link fires a VIEW intent to the policy address, and close takes the panel out of the view tree.
 * Each step idles the main looper so that posted UI work has run before asserting.
 */
package com.aldevik.scouterpowerglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static CameraActivity openSettings(boolean noAdsBought) {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // commit writes at once, and it comes after setup but before the settings click, so the
        // panel opened by that click sees this value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("scouter.noads", noAdsBought).commit();
        activity.findViewById(R.id.view_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theConsentRowAsksForConsentUntilNoAdsIsBought() {
        CameraActivity activity = openSettings(false);
        View consentRow = activity.findViewById(R.id.layout_settings_consent);
        assertEquals(View.VISIBLE, consentRow.getVisibility());
        consentRow.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());

        activity = openSettings(true);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_settings_consent).getVisibility());
    }

    @Test
    public void thePolicyOpensItsAddressAndCloseRemovesTheSettings() {
        CameraActivity activity = openSettings(false);
        activity.findViewById(R.id.txt_settings_policy).performClick();
        // Robolectric records started activities instead of launching them, so the browser intent
        // is read back here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), intent.getDataString());

        activity.findViewById(R.id.btn_settings_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null lookup shows the panel was removed, not merely hidden.
        assertNull(activity.findViewById(R.id.txt_settings_policy));
    }
}
