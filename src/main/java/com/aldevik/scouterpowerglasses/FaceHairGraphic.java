/*
 * Draws the chosen hair over one tracked face. The tracker hands in each new Face through setFace,
 * and that call redraws the overlay. draw maps the face's centre and size into view coordinates
 * and eases the size and tilt from frame to frame. It then scales, places and rotates the hair
 * bitmap with one Matrix. setHairStyle loads the bitmap for a style and, for style −1 only, the
 * eye bitmaps. getBoundingBox returns null.
 */
package com.aldevik.scouterpowerglasses;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.aldevik.scouterpowerglasses.camera.GraphicOverlay;
import com.google.android.gms.vision.face.Face;

import java.util.HashMap;

/**
 * The chosen hair, drawn over a tracked face and sized and tilted with it.
 */
public final class FaceHairGraphic extends GraphicOverlay.Graphic {
    /**
     * Used only to reach the resources for decoding bitmaps.
     */
    private final Context context;
    private final String graphicName;
    private final HashMap<Integer, PointF> landmarks;

    private int hairStyle;
    private Bitmap hairBitmap;
    private Bitmap leftEyeBitmap;
    private Bitmap rightEyeBitmap;

    /**
     * Eased size and tilt carried from frame to frame. A faceWidth of 0 means no frame has been
     * drawn yet.
     */
    private float faceWidth;
    private float faceHeight;
    private float eulerZ;
    private long lastUpdated;

    public FaceHairGraphic(GraphicOverlay overlay, Context context) {
        super(overlay);
        this.context = context;
        this.graphicName = "facegraphic";
        this.landmarks = new HashMap<>();
        this.lastUpdated = 0L;
        // Style starts at 2, but no bitmap is loaded until setHairStyle runs, so nothing is drawn
        // before then.
        this.hairStyle = 2;
    }

    /**
     * Volatile, so a face set through setFace is seen by draw. draw reads it once into a local, so
     * a frame uses a single face.
     */
    private volatile Face face;

    /**
     * updateTransforms invalidates the overlay, so each new face leads to a draw.
     */
    public final void setFace(Face face) {
        this.face = face;
        this.updateTransforms();
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void setHairStyle(int style) {
        Resources resources = this.context.getResources();
        // Eye bitmaps are kept only for style -1. For the front camera the resources are used as
        // named; otherwise left and right are swapped.
        if (style != -1) {
            // Assigns null to both eye bitmaps at once.
            this.rightEyeBitmap = this.leftEyeBitmap = null;
        } else if (this.getFacingSide() == GraphicOverlay.CAMERA_FACING_FRONT) {
            this.leftEyeBitmap = BitmapFactory.decodeResource(resources, R.drawable.left_eye);
            this.rightEyeBitmap = BitmapFactory.decodeResource(resources, R.drawable.right_eye);
        } else {
            this.leftEyeBitmap = BitmapFactory.decodeResource(resources, R.drawable.right_eye);
            this.rightEyeBitmap = BitmapFactory.decodeResource(resources, R.drawable.left_eye);
        }

        // Style 1 clears the hair, and 10 and 13 load the same image. Unlisted values keep the old
        // bitmap, though hairStyle still records the new value.
        switch(style) {
            case -1:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_gorilla);
                break;
            case 0:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_insect);
                break;
            case 1:
                this.hairBitmap = null;
                break;
            case 2:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_sayan);
                break;
            case 3:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_kaioken);
                break;
            case 4:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_kaioken_light);
                break;
            case 5:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_kaioken_strong);
                break;
            case 6:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssj);
                break;
            case 7:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssj2);
                break;
            case 8:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssj3);
                break;
            case 9:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssj4);
                break;
            case 10:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssj_rose);
                break;
            case 11:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssjgod);
                break;
            case 12:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssj_blue);
                break;
            case 13:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssj_rose);
                break;
            case 14:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssj_white);
                break;
            case 15:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssj_instinct);
                break;
            case 16:
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssj_master_instinct);
        }

        // Runs after the switch, so the redraw that updateTransforms asks for uses the new bitmap.
        this.hairStyle = style;
        this.updateTransforms();
    }

    @Override
    public RectF getBoundingBox() {
        // No box, so CameraActivity's tap code would treat this graphic as hit by any tap. That
        // code only reads faceOverlay, though.
        return null;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void draw(Canvas canvas) {
        // Reads the volatile field once, so a face set mid-frame waits for the next draw.
        Face face = this.face;
        if (face != null) {
            this.lastUpdated = System.currentTimeMillis();
            // This is the centre of the face box in preview pixels, mapped to the view. translateX
            // mirrors it for the front camera. Example: position (190, 270) with a 100 × 100 face
            // gives a preview centre of (240, 320).
            float centerX = this.translateX(face.getPosition().x + face.getWidth() / 2.0F);
            float centerY = this.translateY(face.getPosition().y + face.getHeight() / 2.0F);
            float boundingRectWidth = this.getScaledWidth(face.getWidth());
            float boundingRectHeight = this.getScaledHeight(face.getHeight());
            // smooth size and rotation changes between frames
            if (this.faceWidth > 0) {
                // Each frame moves the stored size a sixth of the way toward the new measurement,
                // and the rotation a third. Example: stored width 300, new 360 → 310.
                float deltaHeight = (this.faceHeight - boundingRectHeight) / 6;
                // Both deltas use the stored values from before this frame. Example: stored tilt 0
                // and new 9 give 3.
                float deltaEuler = (this.eulerZ - face.getEulerZ()) / 3;
                this.faceWidth -= (this.faceWidth - boundingRectWidth) / 6;
                this.faceHeight -= deltaHeight;
                this.eulerZ -= deltaEuler;
            } else {
                // Zero width means there is no previous frame, so the first measurement is taken
                // directly rather than eased up from 0.
                this.faceWidth = boundingRectWidth;
                this.faceHeight = boundingRectHeight;
                this.eulerZ = face.getEulerZ();
            }

            // Read once, so the null check and the drawing use the same bitmap.
            Bitmap currentHair = this.hairBitmap;
            if (currentHair != null) {
                // Drawn width is 2.2 × faceWidth and drawn height is 3.6 × faceHeight, whatever
                // the bitmap size. Example: faceWidth 200 gives a drawing 440 wide.
                float scaleX = this.faceWidth / (currentHair.getWidth() / 2.2F);
                // Example: a bitmap 100 high with faceHeight 250 gives scaleY 9, so the drawing is
                // 900 high.
                float scaleY = this.faceHeight / (currentHair.getHeight() / 3.6F);
                Matrix matrix = new Matrix();
                // The scale comes first, so the translate that follows works in drawn pixels.
                matrix.postScale(scaleX, scaleY);
                // Centred on centerX. Top = centerY − faceWidth − drawnHeight / 2.8. Example:
                // faceWidth 200 and faceHeight 250 give a drawn height of 900, so the top is centerY
                // − 200 − 321.4.
                matrix.postTranslate(centerX - currentHair.getWidth() * scaleX / 2.0F, centerY - this.faceWidth - currentHair.getHeight() * scaleY / 2.8F);
                // Rotation comes after the translate, so the pivot (centerX, centerY) is in the
                // same coordinates as the placed hair.
                matrix.postRotate(this.getRotationDegrees(this.eulerZ), centerX, centerY);
                // A null Paint draws the bitmap with default settings.
                canvas.drawBitmap(currentHair, matrix, null);
            }
        }

    }

}
