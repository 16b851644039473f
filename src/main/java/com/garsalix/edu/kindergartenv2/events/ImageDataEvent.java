/*
 * Pairs an image Uri with a long event type given at construction.
 */
package com.garsalix.edu.kindergartenv2.events;

import android.net.Uri;

public class ImageDataEvent {

    public Uri Target;
    public long EventType = -1;

    public ImageDataEvent(Uri target, long etype) {
        Target = target;
        EventType = etype;
    }
}
