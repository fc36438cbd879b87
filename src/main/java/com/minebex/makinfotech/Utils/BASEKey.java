/*
 * Provides one static method that creates an AES key for a given name and stores it Base64-encoded
 * in SharedPreferences, returning early when that name is already present.
 */
package com.minebex.makinfotech.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

public class BASEKey {

    /**
     * Makes a 256-bit AES key and keeps it, Base64, under name in the private SharedPreferences
     * file prefsName. A key that is already there stays.
     */
    public static void generateKey(String name, String prefsName, Context context) throws NoSuchAlgorithmException {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs.contains(name)) {
            return;
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        // NO_WRAP keeps the stored value on one line; the 32 key bytes encode to 44 characters.
        prefs.edit().putString(name, Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP)).apply();
    }
}
