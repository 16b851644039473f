package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the patched android-query the app was written against: the served 0.25.9 AQuery
 * plus textColorId and backgroundColorId, which take a colour resource id.
 */
public class AQuery extends AbstractAQuery<AQuery> {

	public AQuery(Activity act) {
		super(act);
	}

	public AQuery(View root) {
		super(root);
	}

	public AQuery(Context context) {
		super(context);
	}

	public AQuery(Activity act, View root) {
		super(act, root);
	}

	public AQuery textColorId(int id) {
		return textColor(getContext().getResources().getColor(id));
	}

	public AQuery backgroundColorId(int id) {
		return backgroundColor(getContext().getResources().getColor(id));
	}
}
