/*
 * Robolectric tests of the camera screen, run with native graphics so views render real pixels.
 * Each test starts CameraActivity, then calls detect and lose on its cameraSource, taps or clicks
 * views, or advances the main looper's clock. The tests check which graphics each overlay holds,
 * which opaque colours a view draws, the typed quote text, the saved file and the media player's
 * state.
 */
package com.aldevik.scouterpowerglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldevik.scouterpowerglasses.camera.GraphicOverlay;
import com.google.android.gms.vision.face.Face;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    /**
     * RGB values without alpha, in the same form that colours returns.
     */
    private static final int YELLOW = 0xFFFF00;
    private static final int WHITE = 0xFFFFFF;
    private static final int SAYAN = 0x5A5A78;
    private static final int SSJ_BLUE = 0x008CFF;
    private static final int KAIOKEN = 0xDC1E1E;

    // A face in the middle of the 480 x 640 portrait preview.
    private final Face face = new Face(new PointF(190, 270), 100, 100, 0);

    private static CameraActivity start() {
        // setup takes the activity through create, start and resume, so onCreate has run.
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due, which drives
        // the animations and the typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<GraphicOverlay.Graphic> graphics(CameraActivity activity, int overlay) {
        return activity.<GraphicOverlay>findViewById(overlay).getGraphics();
    }

    private static void assertShowsOnly(CameraActivity activity, int overlay, Class<?> graphic) {
        List<GraphicOverlay.Graphic> shown = graphics(activity, overlay);
        assertEquals(1, shown.size());
        // Also fails when the overlay holds more than one graphic.
        assertTrue(graphic.isInstance(shown.get(0)));
    }

    /** The opaque colours that the view draws, without alpha. */
    private static Set<Integer> colours(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Set<Integer> colours = new HashSet<>();
        for (int pixel : pixels) {
            // The unsigned shift keeps the alpha byte even for negative ints. Only fully opaque
            // pixels count, so the clear background and soft edges are left out. Example:
            // 0xFFFFFF00 gives alpha 0xFF and adds 0xFFFF00.
            if (pixel >>> 24 == 0xFF) {
                colours.add(pixel & 0xFFFFFF);
            }
        }
        return colours;
    }

    private static void tap(View view, float x, float y) {
        // Only a press is sent, because the overlay's handler reacts to ACTION_DOWN and nothing
        // else.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void startShowsTheSearchRingWithItsHair() {
        CameraActivity activity = start();
        assertShowsOnly(activity, R.id.faceOverlay, DummyGraphic.class);
        assertShowsOnly(activity, R.id.hairOverlay, HairGraphic.class);
        // The search ring draws YELLOW and its hair draws SAYAN, the colour of the default style
        // 2.
        assertTrue(colours(activity.findViewById(R.id.faceOverlay)).contains(YELLOW));
        assertTrue(colours(activity.findViewById(R.id.hairOverlay)).contains(SAYAN));
    }

    @Test
    public void aFaceReplacesTheRingUntilItIsLost() {
        CameraActivity activity = start();
        activity.cameraSource.detect(7, face);
        // Both detections use id 7, and the asserts then expect one ring and one hair, not two of
        // each.
        activity.cameraSource.detect(7, new Face(new PointF(200, 280), 90, 90, 10));
        assertShowsOnly(activity, R.id.faceOverlay, FaceGraphic.class);
        assertShowsOnly(activity, R.id.hairOverlay, FaceHairGraphic.class);

        activity.cameraSource.lose(7);
        assertShowsOnly(activity, R.id.faceOverlay, DummyGraphic.class);
        assertShowsOnly(activity, R.id.hairOverlay, HairGraphic.class);
    }

    @Test
    public void hairButtonsChangeTheHairOnTheFace() {
        CameraActivity activity = start();
        View hairOverlay = activity.findViewById(R.id.hairOverlay);
        activity.cameraSource.detect(1, face);
        // The default style 2 is the only opaque colour on the hair overlay.
        assertEquals(Set.of(SAYAN), colours(hairOverlay));

        activity.findViewById(R.id.btn_menu_hair).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_hair).getVisibility());
        activity.findViewById(R.id.btn_hair_ssj_blue).performClick();
        assertEquals(Set.of(SSJ_BLUE), colours(hairOverlay));
        activity.findViewById(R.id.btn_hair_human).performClick();
        // Human is style 1, which clears the hair bitmap, so no opaque pixel is left.
        assertTrue(colours(hairOverlay).isEmpty());
        // The ring's hair takes the style when it comes back, and so does a face found later.
        activity.findViewById(R.id.btn_hair_kaioken).performClick();
        activity.cameraSource.lose(1);
        // After the loss, showSearch gives the search hair the style chosen while the face was
        // tracked.
        assertEquals(Set.of(KAIOKEN), colours(hairOverlay));
        activity.cameraSource.detect(2, face);
        assertEquals(Set.of(KAIOKEN), colours(hairOverlay));
    }

    @Test
    public void aTapLocksOnTheGraphicUnderIt() {
        CameraActivity activity = start();
        View faceOverlay = activity.findViewById(R.id.faceOverlay);
        // With only the search ring on screen, a corner tap turns its drawing WHITE.
        tap(faceOverlay, 1, 1);
        assertEquals(Set.of(WHITE), colours(faceOverlay));

        activity.cameraSource.detect(1, face);
        idleFor(1000);
        // Lets the intro animation run and draws the overlay once before the ring's box is read.
        colours(faceOverlay);
        RectF box = graphics(activity, R.id.faceOverlay).get(0).getBoundingBox();
        // A tap inside the box highlights the ring. The corner tap after it falls outside, so the
        // ring goes back to YELLOW.
        tap(faceOverlay, box.centerX(), box.centerY());
        assertEquals(Set.of(WHITE), colours(faceOverlay));
        tap(faceOverlay, 1, 1);
        assertEquals(Set.of(YELLOW), colours(faceOverlay));
    }

    @Test
    public void linesAreTypedWordByWordThenClearedAndQueuedAgain() {
        CameraActivity activity = start();
        TextView quote = activity.findViewById(R.id.txt_camera_quote);
        List<String> shown = new ArrayList<>();
        // Samples every 100 ms for 20 seconds and records only changes, so each distinct text
        // appears once.
        for (int i = 0; i < 200; i++) {
            idleFor(100);
            String text = quote.getText().toString();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) {
                shown.add(text);
            }
        }
        int full = shown.indexOf("\n> Scanning for targets\n> Power level rising\n> Lens calibrated");
        // After the full three lines, the next six states show the text cleared and then "Scanning
        // for targets" typed word by word.
        assertEquals(List.of("", "\n", "\n>", "\n> Scanning", "\n> Scanning for", "\n> Scanning for targets"),
                shown.subList(full + 1, full + 7));
    }

    @Test
    public void aLineAddedWhileOthersWaitIsTypedAfterThem() {
        CameraActivity activity = start();
        TypeWriteTextView quote = activity.findViewById(R.id.txt_camera_quote);
        String twoLines = "\n> Scanning for targets\n> Power level rising";
        // Waits up to 10 seconds for the first two lines to finish.
        for (int i = 0; i < 100 && !quote.getText().toString().equals(twoLines); i++) {
            idleFor(100);
        }
        quote.addQuote("Target found");
        idleFor(5000);
        // The new quote comes after the queued third line, not in place of it.
        assertEquals(twoLines + "\n> Lens calibrated\n> Target found", quote.getText().toString());
    }

    @Test
    public void saveWritesTheScreenAsAJpeg() throws Exception {
        CameraActivity activity = start();
        activity.findViewById(R.id.btn_save).performClick();
        // shutdown followed by awaitTermination makes sure the queued save has finished before the
        // folder is read.
        activity.saver.shutdown();
        assertTrue(activity.saver.awaitTermination(10, TimeUnit.SECONDS));

        File[] files = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        // The JPEG has the same size as the window's decor view.
        assertEquals(activity.getWindow().getDecorView().getWidth(), options.outWidth);
        assertEquals(activity.getWindow().getDecorView().getHeight(), options.outHeight);
    }

    @Test
    public void aFoundFacePlaysTheSoundAndReleasesItsPlayer() {
        CameraActivity activity = start();
        // Registers a 150 ms sound under the resource's address, so the shadow player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + R.raw.scouter_beep),
                new ShadowMediaPlayer.MediaInfo(150, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        activity.cameraSource.detect(1, face);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // 200 ms is longer than the 150 ms sound, so playback completes and the completion
        // listener releases the player.
        idleFor(200);
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }
}
