package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for appcompat-v7's PopupMenu: the framework's PopupMenu under that name.
 */
public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
