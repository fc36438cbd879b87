/*
 * Takes an Activity and does nothing with it, so constructing one has no effect.
 */
package com.minebex.makinfotech.Utils;

import android.app.Activity;

/**
 * Stand-in for the ad service: the real one is not part of this project, so this shows no ad.
 */
public class AddOptimization {

    public AddOptimization(Activity activity) {
    }
}
