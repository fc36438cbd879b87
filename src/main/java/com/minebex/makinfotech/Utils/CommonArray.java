/*
 * Builds the fixed list of collage frames once, in a static block. Each frame is a list of RectF
 * slots in fractions of the square output; MainFragment reads the slot counts for its labels and
 * CollageActivity reads the rectangles to place photos.
 */
package com.minebex.makinfotech.Utils;

import android.graphics.RectF;

import java.util.ArrayList;

public class CommonArray {

    /** The collage frames; a frame's position here is its PIP id. */
    public static ArrayList<FourFrameBeans> fourFrameBeanses = new ArrayList<>();

    static {
        // Frame 0 is left and right halves, frame 1 top and bottom halves, frame 2 a left half
        // beside two right quarters, and frame 3 a 2x2 grid read row by row.
        fourFrameBeanses.add(new FourFrameBeans(0, 0, .5f, 1, .5f, 0, 1, 1));
        fourFrameBeanses.add(new FourFrameBeans(0, 0, 1, .5f, 0, .5f, 1, 1));
        fourFrameBeanses.add(new FourFrameBeans(0, 0, .5f, 1, .5f, 0, 1, .5f, .5f, .5f, 1, 1));
        fourFrameBeanses.add(new FourFrameBeans(0, 0, .5f, .5f, .5f, 0, 1, .5f, 0, .5f, .5f, 1, .5f, .5f, 1, 1));
    }

    /**
     * A frame: one slot a photo, each a rectangle given as fractions of the collage.
     */
    public static class FourFrameBeans {

        private final ArrayList<RectF> slots = new ArrayList<>();

        /** Left, top, right and bottom of each slot in turn. */
        FourFrameBeans(float... edges) {
            // The argument count must be a multiple of four; otherwise the last slot reads past
            // the array and throws.
            for (int i = 0; i < edges.length; i += 4) {
                slots.add(new RectF(edges[i], edges[i + 1], edges[i + 2], edges[i + 3]));
            }
        }

        public ArrayList<RectF> getArrayList() {
            return slots;
        }
    }
}
