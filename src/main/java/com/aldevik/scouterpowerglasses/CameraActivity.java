/*
 * Runs the camera screen, where a front CameraSource gives every detected face its own
 * FaceTracker. Two overlays share one preview size. faceOverlay holds rings and hairOverlay holds
 * hair. While trackedFaces is zero, both overlays show the search pair (dummyGraphic and
 * hairGraphic). The first face found replaces that pair, and showSearch brings it back when the
 * last face is lost. hairStyle is the shared choice: it is pushed to every graphic on screen and
 * read again by each new tracker and by showSearch. The activity also hosts the store and settings
 * fragments in one container and passes their callbacks to BillingManager, the consent dialog or
 * the browser. Screenshots are saved on a single-thread executor.
 */
package com.aldevik.scouterpowerglasses;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aldevik.scouterpowerglasses.billing.BillingManager;
import com.aldevik.scouterpowerglasses.billing.PurchaseOffer;
import com.aldevik.scouterpowerglasses.camera.GraphicOverlay;
import com.android.billingclient.api.BillingClient;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera screen: the scouter's ring searches for a face and locks on the faces found, with
 * the chosen hair over them, and opens the store and the settings.
 */
public class CameraActivity extends FragmentActivity implements StoreFragment.StoreListener,
        SettingsFragment.SettingsListener, TypeWriteTextView.OnFinishListener {
    private static final String TAG = "CameraActivity";

    /** The hair buttons in the order of the styles -1 to 16 of FaceHairGraphic.setHairStyle. */
    private static final int[] HAIR_BUTTONS = {R.id.btn_hair_gorilla, R.id.btn_hair_insect, R.id.btn_hair_human,
            R.id.btn_hair_sayan, R.id.btn_hair_kaioken, R.id.btn_hair_kaioken_light, R.id.btn_hair_kaioken_strong,
            R.id.btn_hair_ssj1, R.id.btn_hair_ssj2, R.id.btn_hair_ssj3, R.id.btn_hair_ssj4, R.id.btn_hair_ssj_rage,
            R.id.btn_hair_ssjgod, R.id.btn_hair_ssj_blue, R.id.btn_hair_ssj_rose, R.id.btn_hair_ssj_white,
            R.id.btn_hair_ssj_instinct, R.id.btn_hair_ssj_master_instinct};

    private GraphicOverlay faceOverlay;
    private GraphicOverlay hairOverlay;
    private DummyGraphic dummyGraphic;
    private HairGraphic hairGraphic;
    private TypeWriteTextView quoteView;
    /**
     * Starts at 2, the same style FaceHairGraphic starts with. It matches HAIR_BUTTONS index 3
     * (btn_hair_sayan), because button i sets style i − 1.
     */
    private int hairStyle = 2;
    /**
     * Number of faces that have a live tracker. onNewItem raises it and onDone lowers it, and zero
     * means the search pair is on screen.
     */
    private int trackedFaces;
    private BillingManager billing;
    /**
     * Package-private, so tests can call detect and lose on it directly.
     */
    CameraSource cameraSource;
    /**
     * Passed to BillingManager, which makes every offer query and purchase through it.
     */
    final BillingClient billingClient = new BillingClient();
    /**
     * A single thread, so saves run one at a time in the order of the clicks. onDestroy shuts it
     * down.
     */
    final ExecutorService saver = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        faceOverlay = findViewById(R.id.faceOverlay);
        hairOverlay = findViewById(R.id.hairOverlay);
        // The factory ignores the face it is given and returns a new FaceTracker each time, so
        // every face gets its own ring and hair pair.
        cameraSource = new CameraSource(640, 480, CameraSource.CAMERA_FACING_FRONT, face -> new FaceTracker());
        Size preview = cameraSource.getPreviewSize();
        // The camera's sizes are landscape; on a portrait screen the preview stands on its side.
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Example: a 640 × 480 preview on a portrait screen becomes 480 wide and 640 high.
        int width = portrait ? preview.getHeight() : preview.getWidth();
        int height = portrait ? preview.getWidth() : preview.getHeight();
        // Both overlays get the same size and facing, so a ring and its hair map preview
        // coordinates to the same place.
        faceOverlay.setCameraInfo(width, height, cameraSource.getCameraFacing());
        hairOverlay.setCameraInfo(width, height, cameraSource.getCameraFacing());

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        dummyGraphic = new DummyGraphic(faceOverlay, this, screenSize);
        hairGraphic = new HairGraphic(hairOverlay, this, screenSize);
        // Runs before any face can arrive, which matches trackedFaces starting at 0.
        showSearch();
        // Only faceOverlay takes taps, so graphics on hairOverlay are never highlighted by a tap.
        faceOverlay.setOnTouchListener(this::onOverlayTouch);

        ViewGroup hairMenu = findViewById(R.id.menu_hair);
        String[] hairNames = getResources().getStringArray(R.array.hair_styles);
        for (int i = 0; i < HAIR_BUTTONS.length; i++) {
            Button button = new Button(this);
            button.setId(HAIR_BUTTONS[i]);
            // hairNames must have at least as many entries as HAIR_BUTTONS, because it is indexed
            // by the same i.
            button.setText(hairNames[i]);
            // A fresh local on each pass, so every lambda keeps its own value. Example: i = 0
            // gives style −1, and i = 3 gives style 2.
            int style = i - 1;
            button.setOnClickListener(view -> setHairStyle(style));
            hairMenu.addView(button);
        }
        findViewById(R.id.btn_menu_hair).setOnClickListener(view ->
                hairMenu.setVisibility(hairMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // Both panels use replace on the same container, so opening one closes the other.
        findViewById(R.id.white_store).setOnClickListener(view -> show(StoreFragment.newInstance()));
        findViewById(R.id.view_settings).setOnClickListener(view -> show(SettingsFragment.newInstance()));
        findViewById(R.id.btn_save).setOnClickListener(view -> savePicture());

        quoteView = findViewById(R.id.txt_camera_quote);
        quoteView.setEventListener(this);
        // Called directly to queue the first round of quotes. This activity is also the view's
        // listener, so each later onFinished queues the whole list again.
        onFinished();

        // The constructor starts the offer query at once. refreshStore then runs after every
        // offer, purchase or restore change.
        billing = new BillingManager(this, billingClient, this::refreshStore);
        FullMoonAlarm.schedule(this, System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        // Queued saves still finish, but no new ones are accepted.
        saver.shutdown();
        super.onDestroy();
    }

    /** The search ring and its hair, shown while no face is tracked. */
    private void showSearch() {
        // The style is applied before the graphic is added, so its first frame already shows the
        // current hair.
        hairGraphic.setHairStyle(hairStyle);
        faceOverlay.add(dummyGraphic);
        hairOverlay.add(hairGraphic);
        dummyGraphic.startAnimation();
    }

    private void setHairStyle(int style) {
        hairStyle = style;
        // Every graphic on both overlays gets the style. Graphics that don't override setHairStyle
        // ignore it, because the base method does nothing. getGraphics returns a copy, so a face
        // added or lost during this loop does not disturb it.
        for (GraphicOverlay overlay : new GraphicOverlay[]{faceOverlay, hairOverlay}) {
            for (GraphicOverlay.Graphic graphic : overlay.getGraphics()) {
                graphic.setHairStyle(style);
            }
        }
    }

    /** Locks on the graphics under the tap: those whose box holds it, and those with no box. */
    private boolean onOverlayTouch(View view, MotionEvent event) {
        // Only the press counts. Every graphic is set to highlighted or not, so one tap locks the
        // graphics under it and unlocks all the others. A null box counts as a hit, so a graphic
        // with no box locks on any tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (GraphicOverlay.Graphic graphic : faceOverlay.getGraphics()) {
                RectF box = graphic.getBoundingBox();
                boolean hit = box == null || box.contains(event.getX(), event.getY());
                graphic.setHighlighted(hit);
                if (hit) {
                    graphic.startAnimation();
                }
            }
        }
        // Returns true for every event, so the overlay keeps receiving the gesture.
        return true;
    }

    /** Follows one face: its ring and its hair come with it and go with it. */
    private class FaceTracker extends Tracker<Face> {
        private final FaceGraphic faceGraphic = new FaceGraphic(faceOverlay, CameraActivity.this);
        private final FaceHairGraphic faceHair = new FaceHairGraphic(hairOverlay, CameraActivity.this);

        @Override
        public void onNewItem(int id, Face face) {
            // Post-increment: the first face goes from 0 to 1 and removes the search pair, while a
            // second face goes from 1 to 2 and leaves things as they are.
            if (trackedFaces++ == 0) {
                faceOverlay.remove(dummyGraphic);
                hairOverlay.remove(hairGraphic);
            }
            // The style is set before the hair is added, so a face found later already wears the
            // current choice.
            faceHair.setHairStyle(hairStyle);
            faceOverlay.add(faceGraphic);
            hairOverlay.add(faceHair);
            faceGraphic.startIntroAnimation();
            // MediaPlayer.create returns null when it cannot load the sound, and then no sound
            // plays. The completion listener lets the player be released once playback ends, as
            // the test checks.
            MediaPlayer player = MediaPlayer.create(CameraActivity.this, R.raw.scouter_beep);
            if (player != null) {
                player.setOnCompletionListener(MediaReleaseListener.Companion.getInstance());
                player.start();
            }
        }

        @Override
        public void onUpdate(Face face) {
            // Both graphics get the same Face, so the ring and the hair move together.
            faceGraphic.setFace(face);
            faceHair.setFace(face);
        }

        @Override
        public void onDone() {
            faceOverlay.remove(faceGraphic);
            hairOverlay.remove(faceHair);
            // Pre-decrement: when the last face goes from 1 to 0, the search pair comes back with
            // the current hairStyle.
            if (--trackedFaces == 0) {
                showSearch();
            }
        }
    }

    /** Writes the camera screen as a new JPEG in the app's pictures folder, off the main thread. */
    private void savePicture() {
        View screen = getWindow().getDecorView();
        // The whole window, overlays and buttons included, is drawn into the bitmap on the main
        // thread. Only the JPEG writing runs on saver.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The current time in milliseconds keeps the names apart between saves.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "scouter_" + System.currentTimeMillis() + ".jpg");
        try {
            // The stream is opened here, on the main thread. If the file cannot be created,
            // nothing is queued and only the error is logged.
            saver.execute(new JpegSaveTask(bitmap, new FileOutputStream(file)));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Cannot save " + file, e);
        }
    }

    @Override
    public void onFinished() {
        // Queues the whole quotes array each time it is called.
        quoteView.addQuotes(Arrays.asList(getResources().getStringArray(R.array.scouter_quotes)));
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void closeFragment() {
        // Closing when no panel is open does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    private void refreshStore() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only an open store needs refreshing. With any other panel open, or none, the change is
        // not shown here.
        if (fragment instanceof StoreFragment) {
            ((StoreFragment) fragment).refreshPurchaseState();
        }
    }

    public PurchaseOffer getNoAdsOffer() {
        // Null until the store has answered BillingManager's query.
        return billing.getNoAds();
    }

    public PurchaseOffer getFullPowerOffer() {
        return billing.getFullPower();
    }

    @Override
    public void onStoreClose() {
        closeFragment();
    }

    @Override
    public void onBuyAds() {
        billing.buy(BillingManager.NO_ADS);
    }

    @Override
    public void onBuyFullPower() {
        billing.buy(BillingManager.FULL_POWER);
    }

    @Override
    public void onRestorePurchases() {
        billing.restore();
    }

    @Override
    public void onCloseClick() {
        closeFragment();
    }

    @Override
    public void onPolicyClick() {
        // Opens the policy address in whatever app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
    }

    @Override
    public void onConsentRequested() {
        // Each button records the matching consent status. Dismissing the dialog leaves the status
        // as it was.
        ConsentInformation consent = ConsentInformation.getInstance(this);
        new AlertDialog.Builder(this)
                .setMessage(R.string.consent_question)
                .setPositiveButton(R.string.consent_personalized, (dialog, which) -> consent.setConsentStatus(ConsentStatus.PERSONALIZED))
                .setNegativeButton(R.string.consent_non_personalized, (dialog, which) -> consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED))
                .show();
    }
}
