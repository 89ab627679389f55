/*
 * Draws one hair bitmap on a camera overlay, placed from the screen size alone and not from any
 * detected face. setHairStyle decodes the chosen drawable into hairBitmap, and draw scales and
 * positions whatever bitmap is held at that moment. The other Graphic callbacks do nothing, and
 * getBoundingBox gives null.
 */
package com.aldevik.scouterpowerglasses;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

import com.aldevik.scouterpowerglasses.camera.GraphicOverlay;

public final class HairGraphic extends GraphicOverlay.Graphic {
    private Bitmap hairBitmap;
    private final Point screenSize;
    private final Context context;

    public HairGraphic(GraphicOverlay overlay, Context context, Point screenSize) {
        super(overlay);
        this.context = context;
        this.screenSize = screenSize;
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void setHairStyle(int style) {
        Resources resources = this.context.getResources();
        // Style 1 clears the bitmap so nothing is drawn. Values outside -1..10 match no case and
        // keep the previous bitmap. Each call decodes a new bitmap from resources.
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
                this.hairBitmap = BitmapFactory.decodeResource(resources, R.drawable.hair_ssjgod);
        }

    }

    @Override
    public RectF getBoundingBox() {
        return null;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void draw(Canvas canvas) {
        float centerX = this.screenSize.x / 1.8F;
        float centerY = this.screenSize.y / 2.0F;
        float hairWidth = this.screenSize.y / 6.0F;
        // The field is read once so that the null check and the drawing use the same bitmap.
        Bitmap bitmap = this.hairBitmap;
        if (bitmap != null) {
            // Dividing by a sixth of each side makes the drawn bitmap 6*hairWidth wide and high, a
            // square as large as screenSize.y whatever its own proportions. For example, a
            // 1080x1920 screen gives centerX 600, centerY 960 and hairWidth 320. A 600x480 bitmap
            // then gets scaleX 3.2 and scaleY 4, so it is drawn at 1920x1920.
            float scaleX = hairWidth / (bitmap.getWidth() / 6.0F);
            float scaleY = hairWidth / (bitmap.getHeight() / 6.0F);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            // Centres the bitmap on centerX and puts its top hairWidth plus height/1.8 above
            // centerY. In the example above that gives an offset of (-360, about -427).
            matrix.postTranslate(centerX - bitmap.getWidth() * scaleX / 2.0F, centerY - hairWidth - bitmap.getHeight() * scaleY / 1.8F);
            canvas.drawBitmap(bitmap, matrix, null);
        }

    }
}
