/*
 * Checks how GraphicOverlay maps preview coordinates onto its own view size, including the
 * horizontal mirror and the rotation flip for a front camera.
 */
package com.aldevik.scouterpowerglasses;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.aldevik.scouterpowerglasses.camera.GraphicOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphicOverlayTest {
    @Test
    public void previewPointsMapToTheViewMirroredForTheFrontCamera() {
        GraphicOverlay overlay = new GraphicOverlay(RuntimeEnvironment.getApplication(), null);
        overlay.layout(0, 0, 300, 200);
        GraphicOverlay.Graphic graphic = new GraphicOverlay.Graphic(overlay) {
            @Override
            public void draw(Canvas canvas) {
            }

            @Override
            public RectF getBoundingBox() {
                return null;
            }
        };

        // A 300×200 view over a 600×800 preview scales x by 0.5 and y by 0.25, giving 100→50,
        // 200→50, width 50→25 and height 50→12.5. Facing 0 negates the rotation.
        overlay.setCameraInfo(600, 800, 0);
        assertEquals(50f, graphic.translateX(100), 0);
        assertEquals(50f, graphic.translateY(200), 0);
        assertEquals(25f, graphic.getScaledWidth(50), 0);
        assertEquals(12.5f, graphic.getScaledHeight(50), 0);
        assertEquals(-10f, graphic.getRotationDegrees(10), 0);

        // Front facing mirrors x as 300 − 100×0.5 = 250, leaves y alone and keeps the rotation
        // sign.
        overlay.setCameraInfo(600, 800, GraphicOverlay.CAMERA_FACING_FRONT);
        assertEquals(250f, graphic.translateX(100), 0);
        assertEquals(50f, graphic.translateY(200), 0);
        assertEquals(10f, graphic.getRotationDegrees(10), 0);
    }
}
