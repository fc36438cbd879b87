/*
 * Holds static state shared between screens, the picked Uris and their decoded bitmaps, plus two
 * helpers that lead to a store page. ratingDialog shows a two-button AlertDialog whose positive
 * button calls openMarket with the app's own package name, while the negative button only closes
 * the dialog.
 */
package com.minebex.makinfotech.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.minebex.makinfotech.R;

import java.util.ArrayList;

public class CommonUtilities {

    /** The photos last picked, as file Uris. */
    public static ArrayList<Uri> image_uris;
    /** The resized photos, in the order of image_uris, that CollageActivity draws. */
    public static ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();

    /**
     * Asks the user to rate the app; Rate opens its page on the store.
     */
    public static void ratingDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarket(activity, activity.getPackageName());
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    /**
     * Opens the store page of the app with this package name.
     */
    public static void openMarket(Context context, String packageName) {
        // Builds a market: Uri for the given package; on a device with nothing that can handle it,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
