/*
 * Robolectric tests that drive SplashActivity through its launch paths: an offline start, a sync
 * against a local SettingsServer fed from stubs/server/settings.txt, a refused connection, an
 * empty AppMaster batch, frame downloads through DownloadService, and key creation. Each test
 * starts the splash, polls with Idle.until until it starts MainActivity, and then checks table row
 * counts through db or the shared preferences the splash writes.
 */
package com.minebex.makinfotech.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.minebex.makinfotech.R;
import com.minebex.makinfotech.Services.DownloadService;
import com.minebex.makinfotech.Utils.AppPrefs;
import com.minebex.makinfotech.Utils.BASEKey;
import com.minebex.makinfotech.Utils.ImageUrl;
import com.minebex.makinfotech.adapter.DatabaseAdapter;
import com.minebex.makinfotech.fragment.MainFragment;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import settings.SettingsServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for every test, so each test opens its own writable handle, and
     * rows() counts the tables through it.
     */
    private final SQLiteDatabase db = new DatabaseAdapter(app).getWritableDatabase();

    private void goOffline() {
        // With a null active network, any code that asks ConnectivityManager for
        // getActiveNetworkInfo sees no connection, so the splash takes its offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the splash as the launcher does and returns the intent it opens MainActivity with. */
    private Intent startSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The wait uses peek so that the intent stays queued for getNextStartedActivity below; the
        // splash does not start MainActivity synchronously within setup.
        Idle.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    private long rows(String table) {
        // queryNumEntries runs a COUNT over the whole table, so an empty table gives 0.
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void offlineStartOpensMainFragment() throws Exception {
        goOffline();
        // Launching with the splash's own intent keeps whatever extras it passed, and setup() runs
        // create, start and resume, so the fragment is already attached.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startSplash()).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.MainContainer) instanceof MainFragment);
        // No AppMaster rows shows that the offline start never synced.
        assertEquals(0, rows("AppMaster"));
    }

    @Test
    public void onlineStartSyncsSettingsThenAsksOnlyForNewerApps() throws Exception {
        // Port 0 lets the OS choose a free port, and getAddress().getPort() reads it back;
        // SettingUrl is static, so assigning it points the splash's request at this server.
        HttpServer server = SettingsServer.start(0, Paths.get("stubs/server/settings.txt"));
        ImageUrl.SettingUrl = "http://localhost:" + server.getAddress().getPort() + "/settings?";
        try {
            startSplash();
            // The server sends only AppMaster rows whose AMID is above the requested one; after
            // the first sync, 3 is stored as the highest AMID.
            assertEquals("3", new AppPrefs(app).getLastAMID());
            assertEquals(3, rows("AppMaster"));
            assertEquals(2, rows("TodayTrandingMaster"));

            // amid=3 brings no app (AppDataSuccess "0"); the trending list is replaced again.
            startSplash();
            // The trending count stays 2 rather than growing to 4, so the table is cleared before
            // each batch is inserted.
            assertEquals(3, rows("AppMaster"));
            assertEquals(2, rows("TodayTrandingMaster"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedSettingsRequestStillOpensMain() throws Exception {
        // Binding to port 0 and closing the socket when the try ends leaves a known port that will
        // most likely refuse the connection; the test passes only if MainActivity still starts.
        try (ServerSocket closed = new ServerSocket(0)) {
            ImageUrl.SettingUrl = "http://localhost:" + closed.getLocalPort() + "/settings?";
        }
        startSplash();
    }

    @Test
    public void emptyAppMasterArrayKeepsStoredAmid() throws Exception {
        goOffline();
        new AppPrefs(app).setLastAMID("7");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // getNextStartedActivity consumes the offline start's intent, so the wait at 109 succeeds
        // only on a new start triggered by the decode.
        Idle.until(() -> shadowOf(splash).getNextStartedActivity() != null);
        // These flags act as if a response had arrived with app data and no trending data.
        splash.AppDataSuccess = "1";
        splash.TodayTrandingSuccess = "0";
        splash.new DecodeAppSettingData(new JSONArray(), "AppMaster").execute();
        Idle.until(() -> shadowOf(splash).getNextStartedActivity() != null);
        assertEquals("7", new AppPrefs(app).getLastAMID());
    }

    @Test
    public void onlineStartWithFramesDownloadsTheMissingOnes() throws Exception {
        // frame1 exists only in the cache directory, while frame2 already sits in the files
        // directory and its stored path points nowhere.
        File frame = new File(app.getCacheDir(), "frame1.png");
        Files.write(frame.toPath(), new byte[]{1, 2, 3});
        File saved = new File(app.getFilesDir(), "frame2.png");
        Files.write(saved.toPath(), new byte[]{9});
        db.execSQL("INSERT INTO PIPMaster(PIPID, PIPPath) VALUES (?,?), (?,?)",
                new Object[]{1, frame.toURI().toString(), 2, "file:/nowhere/frame2.png"});

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the file checks that follow
        // need no waiting.
        Robolectric.buildIntentService(DownloadService.class, service).create().handleIntent();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(app.getFilesDir(), "frame1.png").toPath()));
        // The already-saved frame2 keeps its single byte, so existing files are not overwritten.
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(saved.toPath()));
        Idle.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
    }

    @Test
    public void startMakesTheKeyOnce() throws Exception {
        goOffline();
        startSplash();
        SharedPreferences prefs = app.getSharedPreferences("MODE_BASE_24_PRIVATE", Context.MODE_PRIVATE);
        // The wait allows for the key being written after MainActivity has been started.
        Idle.until(() -> prefs.contains("oauthentication_base64_hash64"));
        String key = prefs.getString("oauthentication_base64_hash64", null);
        assertEquals(32, Base64.decode(key, Base64.DEFAULT).length);
        // A second generateKey call under the same names leaves the stored 32-byte (256-bit) value
        // unchanged, so a key is created only when none is present.
        BASEKey.generateKey("oauthentication_base64_hash64", "MODE_BASE_24_PRIVATE", app);
        assertEquals(key, prefs.getString("oauthentication_base64_hash64", null));
    }
}
