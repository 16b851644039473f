/*
 * Posts a runnable on a view after 16 ms, roughly one frame at 60 fps.
 */
package com.garsalix.edu.kindergartenv2.util;

import android.view.View;

public class Compat {

    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;            //~60fps

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }

}
