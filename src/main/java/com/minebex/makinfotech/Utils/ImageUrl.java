/*
 * Holds one public, non-final static String, so any class can read it or reassign it at run time.
 */
package com.minebex.makinfotech.Utils;

public class ImageUrl {

    /**
     * The settings endpoint; "amid=N" is appended to it. It points at the stand-in server of
     * stubs/server on this machine.
     */
    public static String SettingUrl = "http://localhost:8080/settings?";
}
