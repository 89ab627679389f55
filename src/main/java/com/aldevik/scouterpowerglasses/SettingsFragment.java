/*
 * Shows the settings screen and passes each user action to the host activity. onAttach takes the
 * host as the SettingsListener, and onCreateView inflates the layout, loads the default shared
 * preferences and calls setupViews. The policy text, the close button and the consent row each
 * forward a click to one listener method. The consent row is hidden unless its condition holds
 * when the view is built.
 */
package com.aldevik.scouterpowerglasses;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.ads.consent.ConsentInformation;

public class SettingsFragment extends Fragment {

    /**
     * Kept as a field so setupViews can look up child views after onCreateView has inflated the
     * layout.
     */
    private View rootView;
    private SharedPreferences preferences;
    /**
     * The same key that StoreFragment reads as a literal; a true value hides the consent row.
     */
    private String noAdsKey = "scouter.noads";

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the click
     * handlers call it without a null check.
     */
    private SettingsListener listener;

    /**
     * Contract the host activity must implement; each method matches one control on this screen.
     */
    public interface SettingsListener {
        void onCloseClick();

        void onPolicyClick();

        void onConsentRequested();
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.settings_layout, container, false);

        // Must be loaded before setupViews, because the consent check reads the no-ads flag from
        // it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        setupViews();

        return rootView;
    }

    /**
     * Needs rootView and preferences already set; the visibility choice is made once here and is
     * not recomputed while the view exists.
     */
    private void setupViews() {
        TextView btn_settings_policy = rootView.findViewById(R.id.txt_settings_policy);
        btn_settings_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPolicyClick();
            }
        });

        ImageButton btn_settings_close = rootView.findViewById(R.id.btn_settings_close);
        btn_settings_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCloseClick();
            }
        });

        LinearLayout layoutSettingsConsent = rootView.findViewById(R.id.layout_settings_consent);

        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
        // The consent entry is only offered when the consent SDK reports it and the no-ads item has not been bought
        if (consentInformation.isRequestLocationInEeaOrUnknown() && !preferences.getBoolean(noAdsKey, false)) {
            layoutSettingsConsent.setOnClickListener(this::onConsentClicked);
        } else {
            // GONE also frees the row's space in the layout, so no empty gap is left where it was.
            layoutSettingsConsent.setVisibility(View.GONE);
        }
    }

    private void onConsentClicked(View view) {
        listener.onConsentRequested();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here when attached, not later on
            // the first click.
            listener = (SettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SettingsListener");
        }
    }

}
