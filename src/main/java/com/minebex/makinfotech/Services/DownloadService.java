/*
 * Runs on the IntentService worker thread, reads every PIPPath from DatabaseAdapter and downloads
 * each one whose file is not yet in getFilesDir. Data goes to a ".part" file first and is renamed
 * only after the whole stream has been copied, so a failed transfer never leaves a file under the
 * final name that a later run would skip.
 */
package com.minebex.makinfotech.Services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.minebex.makinfotech.adapter.DatabaseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves the frame image of each PIPMaster row (PIPPath, a URL) into the app's files, under the
 * URL's last path segment. Images already there are skipped.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        for (String path : new DatabaseAdapter(this).getPIPPaths()) {
            File file = new File(getFilesDir(), Uri.parse(path).getLastPathSegment());
            if (file.exists()) {
                continue;
            }
            File part = new File(file.getPath() + ".part");
            try (InputStream in = new URL(path).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                Log.e("Download", path, e);
                // A failed transfer drops its partial file and moves on to the next path, so one
                // bad URL does not stop the rest.
                part.delete();
                continue;
            }
            part.renameTo(file);
        }
    }
}
