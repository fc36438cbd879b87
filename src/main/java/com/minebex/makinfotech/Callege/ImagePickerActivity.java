/*
 * Lists image files from the public Pictures and DCIM trees in a grid and keeps an ordered list of
 * chosen file Uris. onCreate seeds that list from the incoming "image_uris" extra, builds the
 * adapter over the photos list, and fills the list only once the read-images permission is
 * granted, either at once or later in onRequestPermissionsResult. The adapter's getView and the
 * tap handler share the selected list: a tap toggles one Uri and redraws, and getView tints every
 * cell whose Uri is in it. Done checks the count against the static Config before returning the
 * list.
 */
package com.minebex.makinfotech.Callege;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.minebex.makinfotech.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Shows the photos under the public Pictures and DCIM folders; taps select and unselect them.
 * Done returns "image_uris" when the count is within the Config's min and limit.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * Static, so setConfig must have run before Done is pressed, and every instance of this
     * activity reads the same object.
     */
    private static Config config;
    /**
     * Filled only by loadPhotos; the adapter wraps this same list, so notifyDataSetChanged is
     * enough to show what was added.
     */
    private final ArrayList<File> photos = new ArrayList<>();
    /**
     * Keeps tap order, which becomes the order of the result; Uris compare by their string form,
     * so a second tap on the same file matches the first.
     */
    private final ArrayList<Uri> selected = new ArrayList<>();
    private ArrayAdapter<File> adapter;

    public static void setConfig(Config config) {
        ImagePickerActivity.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // Photos passed in start out selected, so reopening the picker with an earlier choice
        // keeps it.
        ArrayList<Uri> given = getIntent().getParcelableArrayListExtra("image_uris");
        if (given != null) {
            selected.addAll(given);
        }
        // Layout id 0 is never inflated, because getView builds its own ImageView whenever no
        // recycled one is handed in.
        adapter = new ArrayAdapter<File>(this, 0, photos) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ImageView image = (ImageView) view;
                if (image == null) {
                    image = new ImageView(getContext());
                    image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setPadding(8, 8, 8, 8);
                }
                File photo = getItem(position);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First decode reads only the image size, so the sample size can be chosen before
                // any pixels are loaded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photo.getPath(), options);
                // Example: a 4000x3000 photo gives 4000 / 240 = 16, so a much smaller bitmap is
                // asked for; any image of 240 px or less on its longer side keeps 1.
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 240);
                options.inJustDecodeBounds = false;
                image.setImageBitmap(BitmapFactory.decodeFile(photo.getPath(), options));
                // Selected cells get an opaque blue background that shows through the padding; 0
                // clears it when a recycled view moves to an unselected photo.
                image.setBackgroundColor(selected.contains(Uri.fromFile(photo)) ? 0xFF3F51B5 : 0);
                return image;
            }
        };
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = Uri.fromFile(photos.get(position));
                // remove returns false when the Uri was not selected, so one tap adds and the next
                // tap on the same cell removes.
                if (!selected.remove(uri)) {
                    selected.add(uri);
                }
                // Redraws all visible cells so the background tint follows the new selection.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = selected.size();
                // Example: with min 4 and limit 4, three picks fail and the message names 4; five
                // picks also fail and name the limit, 4.
                if (count < config.getSelectionMin() || count > config.getSelectionLimit()) {
                    int wanted = count < config.getSelectionMin() ? config.getSelectionMin() : config.getSelectionLimit();
                    Toast.makeText(ImagePickerActivity.this, getString(R.string.pick_count, wanted), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result carries the selected list itself, in tap order, after any preselected
                // Uris.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("image_uris", selected));
                finish();
            }
        });

        // API 33 and newer use the media-images permission; older releases ask for
        // external-storage read access.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            // Request code 1; the grid stays empty until the answer arrives.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked because a single permission was asked for; on denial
        // nothing loads and the grid stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        adapter.notifyDataSetChanged();
    }

    /** Adds the .jpg, .jpeg and .png files under dir, by name, folders included. */
    private void collect(File dir) {
        // listFiles gives null for a missing or unreadable folder, which ends this branch without
        // adding anything.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Sorting gives a stable order; a subfolder is walked where its name sorts, so its photos
        // land between the files around it.
        Arrays.sort(files);
        for (File file : files) {
            // Lower-cased with the root locale so ".JPG" matches and the device language cannot
            // change the letters.
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(file);
            }
        }
    }
}
