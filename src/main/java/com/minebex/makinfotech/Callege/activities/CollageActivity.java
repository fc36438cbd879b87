/*
 * Renders one square collage in onCreate: the frame index stored in AppPrefs selects slot
 * rectangles from CommonArray, the photo at index i of the shared bitmap list fills slot i, and
 * the finished bitmap is shown in a single ImageView. Back empties that shared list before going
 * to MainActivity, so the next collage starts from nothing.
 */
package com.minebex.makinfotech.Callege.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.minebex.makinfotech.R;
import com.minebex.makinfotech.Utils.AppPrefs;
import com.minebex.makinfotech.Utils.CommonArray;
import com.minebex.makinfotech.Utils.CommonUtilities;
import com.minebex.makinfotech.activities.MainActivity;

import java.util.ArrayList;

/**
 * Draws CommonUtilities.bitmapArrayList, each centre-cropped, into the slots of the frame that
 * getImages stored, and shows the collage.
 */
public class CollageActivity extends AppCompatActivity {

    /**
     * Side of the square output in pixels; every slot fraction is multiplied by it.
     */
    static final int SIZE = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        int pipId = Integer.parseInt(new AppPrefs(this).getSelectedPipID());
        ArrayList<RectF> slots = CommonArray.fourFrameBeanses.get(pipId).getArrayList();
        ArrayList<Bitmap> photos = CommonUtilities.bitmapArrayList;

        Bitmap collage = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        canvas.drawColor(Color.WHITE);
        // Stops at the shorter of the two lists, so extra photos are ignored and missing ones
        // leave white slots.
        for (int i = 0; i < slots.size() && i < photos.size(); i++) {
            Bitmap photo = photos.get(i);
            RectF slot = slots.get(i);
            RectF dst = new RectF(slot.left * SIZE, slot.top * SIZE, slot.right * SIZE, slot.bottom * SIZE);
            // Shrinks each slot by 4 px on every side so white gaps separate neighbouring photos.
            dst.inset(4, 4);
            // The largest middle part of the photo that has the slot's proportions.
            float scale = Math.min(photo.getWidth() / dst.width(), photo.getHeight() / dst.height());
            // Example: a 300x100 photo in a 532x532 slot gives scale 100/532, so w = h = 100, left
            // = 100 and top = 0; that middle square is scaled up to fill the slot.
            int w = Math.round(dst.width() * scale), h = Math.round(dst.height() * scale);
            int left = (photo.getWidth() - w) / 2, top = (photo.getHeight() - h) / 2;
            canvas.drawBitmap(photo, new Rect(left, top, left + w, top + h), dst, null);
        }
        ((ImageView) findViewById(R.id.imgCollage)).setImageBitmap(collage);
    }

    @Override
    public void onBackPressed() {
        // The list is static, so without clearing it the old bitmaps would be drawn into the next
        // collage.
        CommonUtilities.bitmapArrayList.clear();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
