/*
 * Drives the photo flow end to end under Robolectric with native graphics. writePhotos writes four
 * generated PNGs and one non-image file to external storage, resets the static Uri and bitmap
 * lists, and starts MainActivity. The tests then follow a frame tap into ImagePickerActivity and
 * its count check, send an empty pick result, and inspect the drawn collage pixel by pixel.
 */
package com.minebex.makinfotech.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.minebex.makinfotech.Callege.Config;
import com.minebex.makinfotech.Callege.ImagePickerActivity;
import com.minebex.makinfotech.Callege.activities.CollageActivity;
import com.minebex.makinfotech.R;
import com.minebex.makinfotech.Utils.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageFlowTest {

    /**
     * Photo i is painted with colour i, so a pixel in the collage shows which photo landed in
     * which slot.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private final ArrayList<Uri> photos = new ArrayList<>();
    private MainActivity main;

    /** Four 300x100 photos, black but for a coloured middle third; the last one in DCIM/Camera. */
    @Before
    public void writePhotos() throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        pictures.mkdirs();
        // A non-image file that collect must skip; the grid count of 4 below depends on it being
        // ignored.
        Files.write(new File(pictures, "notes.txt").toPath(), new byte[]{1});
        for (int i = 0; i < COLOURS.length; i++) {
            Bitmap photo = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(photo);
            canvas.drawColor(Color.BLACK);
            Paint paint = new Paint();
            paint.setColor(COLOURS[i]);
            canvas.drawRect(100, 0, 200, 100, paint);
            // Three photos go to Pictures and one to DCIM/Camera, so the picker's walk into
            // subfolders is exercised.
            File file = new File(i < 3 ? pictures : camera, "photo " + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(Uri.fromFile(file));
        }
        // The static lists are reset so nothing left by an earlier test leaks into this one.
        CommonUtilities.image_uris = null;
        CommonUtilities.bitmapArrayList.clear();
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void tappedFramePicksExactlyItsPhotoCount() {
        // Three photos chosen earlier; the final result check expects them to reach the picker
        // already selected, ahead of the fourth.
        CommonUtilities.image_uris = new ArrayList<>(photos.subList(0, 3));
        ListView frames = (ListView) main.findViewById(R.id.frameList);
        // Position 3 is the fourth frame, the 2x2 grid with four slots.
        assertEquals("Frame 4: 4 photos", frames.getItemAtPosition(3));
        shadowOf(frames).performItemClick(3);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        String permission = Manifest.permission.READ_MEDIA_IMAGES;
        // This expectation holds on API 33 or newer, where the picker asks for the media-images
        // permission.
        assertArrayEquals(new String[]{permission}, shadowOf(picker).getLastRequestedPermission().requestedPermissions);
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        // Permission not granted yet, so loadPhotos has not run and the grid is empty.
        assertEquals(0, grid.getCount());
        shadowOf(picker.getApplication()).grantPermissions(permission);
        // After granting, the test calls the permission callback itself, which is what makes
        // loadPhotos run.
        picker.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        // notes.txt is skipped, and photo 3 from DCIM/Camera comes after the three Pictures files,
        // so it sits at grid position 3.
        assertEquals(4, grid.getCount());

        shadowOf(grid).performItemClick(3);
        // Two taps on the same cell select and then unselect photo 3, leaving only the three
        // preselected photos.
        shadowOf(grid).performItemClick(3);
        picker.findViewById(R.id.btnDone).performClick();
        // Three is below the minimum of four, so Done only shows the message and the picker stays
        // open.
        assertEquals("Pick 4 photos", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // A third tap adds photo 3 after the others, so the returned list matches the photos list
        // in order.
        shadowOf(grid).performItemClick(3);
        picker.findViewById(R.id.btnDone).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(photos, shadowOf(picker).getResultIntent().getParcelableArrayListExtra("image_uris"));
    }

    @Test
    public void pickerWithoutPhotosLeavesNoSpinner() {
        // Frame 0, then a RESULT_OK with no image_uris extra; the assertions expect a toast and no
        // dialog left showing.
        MainActivity.getImages(new Config(), "0");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals("No Image Selected!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickedPhotosFillTheFrameCentreCropped() throws Exception {
        MainActivity.getImages(new Config(), "3");
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("image_uris", photos));
        // Polls instead of checking at once, since the next activity may start only after further
        // looper work.
        Idle.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is expected to finish as it hands over to CollageActivity.
        assertTrue(main.isFinishing());

        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) collage.findViewById(R.id.imgCollage)).getDrawable()).getBitmap();
        // Near the left edge of each slot of the 2x2 frame: a squeezed photo would be black there.
        int[][] points = {{20, 270}, {560, 270}, {20, 810}, {560, 810}};
        // Example for slot 0: 540x540 inset to 532x532, scale 100/532, source rectangle x 100..200
        // and y 0..100, which is exactly the coloured third; point (20, 270) lies inside the slot.
        for (int i = 0; i < points.length; i++) {
            assertEquals(COLOURS[i], shown.getPixel(points[i][0], points[i][1]));
        }

        collage.onBackPressed();
        // Back is expected to empty the shared bitmap list and start MainActivity again.
        assertTrue(CommonUtilities.bitmapArrayList.isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(collage).getNextStartedActivity().getComponent().getClassName());
    }
}
