/*
 * Checks MainActivity's back-button and rating behaviour and SettingFragment's two app lists
 * against a database seeded before the activity starts. setUp writes three apps and two trending
 * rows, then builds MainActivity; helpers press back to reach the rating dialog, run queued
 * fragment transactions, and read app names out of a cursor-backed list. The rating tests check
 * the stored isRatingDialog value and whether the activity finishes.
 */
package com.minebex.makinfotech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.minebex.makinfotech.R;
import com.minebex.makinfotech.Utils.AppPrefs;
import com.minebex.makinfotech.adapter.DatabaseAdapter;
import com.minebex.makinfotech.fragment.MainFragment;
import com.minebex.makinfotech.fragment.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;
    private AppPrefs prefs;

    @Before
    public void setUp() {
        SQLiteDatabase db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Names are inserted out of alphabetical order so the sorted list differs from insertion
        // order.
        db.execSQL("INSERT INTO AppMaster(AMID, PackageName, AppName) VALUES (?,?,?), (?,?,?), (?,?,?)",
                new Object[]{1, "com.example.zeta", "Zeta", 2, "com.example.alpha", "Alpha", 3, "com.example.mid", "Mid"});
        // Trending by TTID: TTID 1 is Mid (AMID 3) and TTID 2 is Zeta (AMID 1), so the exit screen
        // should read "Mid Zeta" and leave Alpha out.
        db.execSQL("INSERT INTO TodayTrandingMaster(TTID, AMID) VALUES (?,?), (?,?)", new Object[]{1, 3, 2, 1});
        main = Robolectric.setupActivity(MainActivity.class);
        prefs = new AppPrefs(main);
    }

    private Fragment shown() {
        // Fragment transactions are committed asynchronously, so the main looper is drained before
        // looking up the current fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.MainContainer);
    }

    /** Presses back on MainFragment and taps the rating dialog's button. */
    private Dialog rateWith(int button) {
        // With no rating value stored yet, back on MainFragment is expected to open the rating
        // dialog.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    private String names(ListView list) {
        StringBuilder names = new StringBuilder();
        // Each item is the adapter's cursor at that row; names are joined by single spaces and the
        // trailing one is trimmed.
        for (int i = 0; i < list.getCount(); i++) {
            Cursor app = (Cursor) list.getItemAtPosition(i);
            names.append(app.getString(app.getColumnIndex("AppName"))).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void ratingCancelStoresTrueAndFinishes() {
        assertFalse(rateWith(R.id.btncancel).isShowing());
        assertEquals("true", prefs.getisRatingDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingNeverStoresFalseAndFinishes() {
        rateWith(R.id.btnnaver);
        assertEquals("false", prefs.getisRatingDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingSubmitOfFiveAsksToRateOnTheStore() {
        // The rating bar keeps its default here, taken by the test name to be five; the store
        // button then leads to the app's own package.
        rateWith(R.id.btnsubmit);
        assertEquals("false", prefs.getisRatingDialog());
        assertFalse(main.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.minebex.makinfotech", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingSubmitBelowFourOnlyThanks() {
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(3);
        dialog.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Your Rating Submitted Successfully...", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("false", prefs.getisRatingDialog());
    }

    @Test
    public void backAfterRatingShowsExitScreenThenExits() {
        // With "false" stored, back skips the dialog and swaps in the exit screen.
        prefs.setisRatingDialog("false");
        main.onBackPressed();
        Fragment exit = shown();
        assertTrue(exit instanceof SettingFragment);
        assertEquals(View.VISIBLE, exit.getView().findViewById(R.id.txtExit).getVisibility());
        assertEquals("Mid Zeta", names((ListView) exit.getView().findViewById(R.id.appList)));
        // A second back while the exit screen is showing finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreAppsListsAppsAndOpensTheirStorePage() {
        main.findViewById(R.id.btnSetting).performClick();
        Fragment apps = shown();
        assertTrue(apps instanceof SettingFragment);
        assertEquals(View.GONE, apps.getView().findViewById(R.id.txtExit).getVisibility());
        ListView list = (ListView) apps.getView().findViewById(R.id.appList);
        // All apps sorted by AppName; tapping position 0 picks Alpha, so its package ends up in
        // the market Uri.
        assertEquals("Alpha Mid Zeta", names(list));
        shadowOf(list).performItemClick(0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.alpha", store.getDataString());
        // Back from the plain app list returns to MainFragment without finishing the activity.
        main.onBackPressed();
        assertTrue(shown() instanceof MainFragment);
        assertFalse(main.isFinishing());
    }
}
