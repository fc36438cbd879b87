/*
 * Hosts the app's fragments in R.id.MainContainer, starting with MainFragment, and routes the back
 * key between that fragment, a SettingFragment and a rating dialog according to a stored rating
 * flag. It also drives image selection for a collage. The static getImages launches
 * ImagePickerActivity through the static activity reference, and onActivityResult stores the
 * returned URIs in CommonUtilities.image_uris. ResizeAsyncProgress then scales them, one image per
 * task, into CommonUtilities.bitmapArrayList before CollageActivity is opened. The static activity
 * and objPref fields are assigned only in onCreate, so getImages depends on an instance having
 * been created first.
 */
package com.minebex.makinfotech.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.minebex.makinfotech.Callege.Config;
import com.minebex.makinfotech.Callege.ImagePickerActivity;
import com.minebex.makinfotech.Callege.activities.CollageActivity;
import com.minebex.makinfotech.R;
import com.minebex.makinfotech.Utils.AddOptimization;
import com.minebex.makinfotech.Utils.AppPrefs;
import com.minebex.makinfotech.Utils.CommonArray;
import com.minebex.makinfotech.Utils.CommonUtilities;
import com.minebex.makinfotech.fragment.MainFragment;
import com.minebex.makinfotech.fragment.SettingFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to the most recent instance in onCreate; the static getImages uses it to start the
     * picker so that the result comes back to this activity's onActivityResult.
     */
    public static AppCompatActivity activity;
    static AppPrefs objPref;
    /**
     * Request code matched in onActivityResult; only results carrying this code trigger resizing.
     */
    public static int INTENT_REQUEST_GET_IMAGES = 2;
    ProgressDialog progressDialog;
    /**
     * Set when the back key on MainFragment opened SettingFragment, so that the next back press
     * from settings finishes the activity instead of returning to MainFragment.
     */
    boolean settingOpenedOnBack = false;
    /**
     * Starts at 5, so pressing submit without touching the rating bar counts as a rating of 4 or
     * more.
     */
    float finalratings=5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        new AddOptimization(this);
        MainFragment mainfrag = new MainFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.MainContainer, mainfrag).commit();
        objPref = new AppPrefs(MainActivity.this);


    }

    @Override
    public void onBackPressed() {
        // The back behaviour depends on which fragment currently fills MainContainer; any other
        // fragment gets the default handling.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.MainContainer);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (frag instanceof MainFragment) {

            // The stored flag picks the path. "true" (written by cancel in the rating dialog), an
            // empty string or a single space shows the rating dialog. Any other value, such as the
            // "false" written by submit or never, opens SettingFragment with the "Dialog"="onBack"
            // argument. For example, after the user taps never, the next back press on
            // MainFragment goes to settings rather than to the dialog.
            if (!objPref.getisRatingDialog().equalsIgnoreCase("true") && !objPref.getisRatingDialog().equalsIgnoreCase("") && !objPref.getisRatingDialog().equalsIgnoreCase(" ") && objPref.getisRatingDialog() != null)
            {
                settingOpenedOnBack=true;
                SettingFragment settingFragment = new SettingFragment();
                Bundle b = new Bundle();
                b.putString("Dialog", "onBack");
                settingFragment.setArguments(b);
                fragmentManager.beginTransaction().replace(R.id.MainContainer, settingFragment).commit();

            } else {
                showRatingDialog();
            }
        } else if (frag instanceof SettingFragment) {

            if(settingOpenedOnBack==true)
            {
                finish();
            }
            else
            {
                MainFragment mainfrag = new MainFragment();
                fragmentManager.beginTransaction().replace(R.id.MainContainer, mainfrag).commit();
            }

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each of the three buttons writes the rating flag that onBackPressed reads: cancel stores
     * "true" and finishes, never stores "false" and finishes, and submit stores "false" without
     * finishing.
     */
    public void showRatingDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog);
        TextView btncancel = dialog.findViewById(R.id.btncancel);
        TextView btnnaver = dialog.findViewById(R.id.btnnaver);
        TextView btnsubmit = dialog.findViewById(R.id.btnsubmit);
        RatingBar ratingbar = dialog.findViewById(R.id.ratingbar);
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Kept in the field so that the submit handler reads the last value chosen.
                finalratings=rating;
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                objPref.setisRatingDialog("true");
                finish();
            }
        });

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                objPref.setisRatingDialog("false");
                // Ratings of 4 or more are handed to CommonUtilities.ratingDialog; lower ratings
                // only show a toast.
                if (finalratings>=4) {
                    CommonUtilities.ratingDialog(MainActivity.this);
                } else {
                    Toast.makeText(activity, "Your Rating Submitted Successfully...", Toast.LENGTH_SHORT).show();
                }


            }
        });

        btnnaver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                objPref.setisRatingDialog("false");
                finish();
            }
        });
        // Not cancelable, so the dialog can only be left through one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INTENT_REQUEST_GET_IMAGES) {
                // The picker returns its selection under "image_uris"; the list goes into the
                // shared CommonUtilities field that both ResizeAsyncProgress and getImages read.
                CommonUtilities.image_uris = data.getParcelableArrayListExtra("image_uris");
                // The progress dialog is shown before the null check, so the else branch has to
                // dismiss it again.
                showProgress();
                if (CommonUtilities.image_uris != null) {
                    new ResizeAsyncProgress().execute();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(this, "No Image Selected!", Toast.LENGTH_LONG).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Position is stored as the selected PIP id and is also parsed as an int index into
     * CommonArray.fourFrameBeanses, so a non-numeric value makes parseInt throw. The selection
     * minimum and limit are both set to that frame's list size, so a frame with 4 entries asks for
     * exactly 4 images. Earlier URIs are passed to the picker under "image_uris".
     */
    public static void getImages(Config config, String Position) {
        objPref.setSelectedPipID("" + Position);
        ImagePickerActivity.setConfig(config);
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        if (CommonUtilities.image_uris != null) {
            intent.putParcelableArrayListExtra("image_uris", CommonUtilities.image_uris);
        }
        int pos = Integer.parseInt(Position);
        config.setSelectionMin(CommonArray.fourFrameBeanses.get(pos).getArrayList().size());
        config.setSelectionLimit(CommonArray.fourFrameBeanses.get(pos).getArrayList().size());
        activity.startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Preparing Collage..!!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses the dialog one second later on the main thread; any exception, including one from
     * a null progressDialog, is swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog.isShowing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Index of the next URI to resize; it advances once per finished ResizeAsyncProgress and is
     * shared by every task in the chain.
     */
    int counter = 0;

    /**
     * Fits the single image at counter within the display size while keeping its aspect ratio,
     * then chains a new task for the next image. The tasks run one after another, because each one
     * is started only from the previous task's onPostExecute.
     */
    class ResizeAsyncProgress extends AsyncTask<Void, Void, Void> {

        int DisplayWidth, DisplayHeight;
        Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The display size is read on the main thread before the background work starts.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getHeight();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Log.e("Counter ", "" + counter);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // The URI's decoded path is used as a file path. If decodeFile returns null, the
                // next line throws, the exception is caught, and nothing is added for this image.
                bitmap = BitmapFactory.decodeFile(CommonUtilities.image_uris.get(counter).getPath(), options);
                // Portrait images are fitted to height first, then to width. For a 1080x1920
                // display and a 3000x4000 image, the height step gives 3000*1920/4000 = 1440 wide
                // by 1920 high, and the width step then gives 1080 by 1920*1080/1440 = 1440.
                // Integer division truncates each computed side.
                if (bitmap.getHeight() > bitmap.getWidth()) {

                    if (bitmap.getHeight() > DisplayHeight) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * DisplayHeight / bitmap.getHeight(), DisplayHeight, false);
                    }
                    if (bitmap.getWidth() > DisplayWidth) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, DisplayWidth, bitmap.getHeight() * DisplayWidth / bitmap.getWidth(), false);
                    }
                }
                // When width is not smaller than height
                else {

                    // For a 4000x3000 image on the same display, the width step gives 1080 by
                    // 3000*1080/4000 = 810; since 810 is under 1920, the height step changes
                    // nothing.
                    if (bitmap.getWidth() > DisplayWidth) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, DisplayWidth, bitmap.getHeight() * DisplayWidth / bitmap.getWidth(), false);
                    }
                    if (bitmap.getHeight() > DisplayHeight) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * DisplayHeight / bitmap.getHeight(), DisplayHeight, false);
                    }
                }
                // Bitmaps are appended in URI order because the tasks run one at a time.
                CommonUtilities.bitmapArrayList.add(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // counter advances even when this image failed, so one bad file does not stop the
            // chain.
            counter++;
            if (CommonUtilities.image_uris.size() > counter) {
                new ResizeAsyncProgress().execute();
            } else {
                // After the last image, this activity finishes and CollageActivity opens, and
                // dismissProgress removes the progress dialog one second later.
                finish();
                startActivity(new Intent(MainActivity.this, CollageActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                dismissProgress();
            }

        }
    }
}
