/*
 * Shows the in-app store, with one button for removing ads, one for full power, one for restoring
 * purchases and one for closing the screen. onAttach takes the host as the StoreListener, and
 * onCreateView inflates the layout, keeps the two purchase buttons and calls refreshPurchaseState.
 * That method gives each purchase button one of three states. A button reads as bought when its
 * saved flag is true, offers a purchase when the host activity returns an offer, and is marked
 * unavailable otherwise. onClick routes every button to the listener by view id.
 */
package com.aldevik.scouterpowerglasses;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldevik.scouterpowerglasses.billing.PurchaseOffer;

public class StoreFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private SharedPreferences preferences;
    /**
     * Held as fields so refreshPurchaseState can restyle the buttons after the view exists; they
     * are null until onCreateView runs.
     */
    private Button fullPowerButton;
    private Button adsButton;

    /**
     * Taken from the host in onAttach; onClick calls it without a null check.
     */
    private StoreListener listener;

    public interface StoreListener {
        void onStoreClose();

        void onBuyAds();
        void onBuyFullPower();
        void onRestorePurchases();
    }

    public static StoreFragment newInstance() {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.store_layout, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        adsButton = rootView.findViewById(R.id.btn_store_ads);
        fullPowerButton = rootView.findViewById(R.id.btn_store_full_power);

        ImageButton closeButton = rootView.findViewById(R.id.btn_store_close);
        closeButton.setOnClickListener(this);

        Button restoreButton = rootView.findViewById(R.id.btn_store_restore);
        restoreButton.setOnClickListener(this);

        refreshPurchaseState();

        return rootView;
    }

    /**
     * Public so the host can call it again once purchases or offers change. The saved flag is
     * checked before the offer, so a recorded purchase shows as bought even when an offer is
     * present.
     */
    public void refreshPurchaseState() {
        // If the view has not been created yet, this returns without doing anything, so calling it
        // early is harmless.
        if (adsButton == null || fullPowerButton == null) {
            return;
        }

        // Requires the host to be a CameraActivity as well as a StoreListener, or this cast
        // throws.
        final CameraActivity activity = (CameraActivity) getActivity();
        final PurchaseOffer noAdsOffer = activity.getNoAdsOffer();
        if (preferences.getBoolean("scouter.noads", false)) {
            adsButton.setBackgroundResource(R.drawable.btn_already_purchased);
            adsButton.setText(getString(R.string.buyed));
            adsButton.setClickable(false);
        } else if (noAdsOffer != null) {
            // setOnClickListener also makes the button clickable again, which undoes an earlier
            // setClickable(false) from an unavailable state.
            adsButton.setOnClickListener(this);
            String noAdsDescription = noAdsOffer.getDescription();
            TextView descriptionTextView = rootView.findViewById(R.id.txt_store_descr_no_ads);
            descriptionTextView.setText(noAdsDescription);
            adsButton.setText(getString(R.string.buy));
        } else {
            // With no offer and no saved purchase, the button gets the purchased background but
            // shows the unavailable text and ignores taps.
            adsButton.setBackgroundResource(R.drawable.btn_already_purchased);
            adsButton.setText(getString(R.string.unavailable));
            adsButton.setClickable(false);
        }

        final PurchaseOffer fullPowerOffer = activity.getFullPowerOffer();
        // Same three-way choice as for ads, keyed on "scouter.fullpower"; for example, a false
        // flag with a null offer ends in the unavailable branch.
        if (preferences.getBoolean("scouter.fullpower", false)) {
            fullPowerButton.setBackgroundResource(R.drawable.btn_already_purchased);
            fullPowerButton.setText(getString(R.string.buyed));
            fullPowerButton.setClickable(false);
        } else if (fullPowerOffer != null) {
            fullPowerButton.setOnClickListener(this);
            String fullPowerDescription = fullPowerOffer.getDescription();
            TextView descriptionTextView = rootView.findViewById(R.id.txt_store_descr_full_power);
            descriptionTextView.setText(fullPowerDescription);
            fullPowerButton.setText(getString(R.string.buy));
        } else {
            fullPowerButton.setBackgroundResource(R.drawable.btn_already_purchased);
            fullPowerButton.setText(getString(R.string.unavailable));
            fullPowerButton.setClickable(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close and restore buttons are always registered; the two purchase ids arrive
        // here only after the offer branch has set this listener.
        switch (view.getId()) {
            case R.id.btn_store_close:
                listener.onStoreClose();
                break;
            case R.id.btn_store_ads:
                listener.onBuyAds();
                break;
            case R.id.btn_store_full_power:
                listener.onBuyFullPower();
                break;
            case R.id.btn_store_restore:
                listener.onRestorePurchases();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement StoreListener fails at attach time with a message
            // naming the activity.
            listener = (StoreListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement StoreListener");
        }

    }
}
