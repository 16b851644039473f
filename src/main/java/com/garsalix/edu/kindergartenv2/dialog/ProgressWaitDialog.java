/*
 * A cancelable spinner dialog that, once shown, stays up for at least 800 ms even if dismissed
 * sooner, so it does not just flash.
 */
package com.garsalix.edu.kindergartenv2.dialog;

import android.content.Context;
import android.os.Handler;

import com.garsalix.edu.kindergartenv2.R;

import org.holoeverywhere.app.ProgressDialog;

public class ProgressWaitDialog extends ProgressDialog
{
	Context mContext;
	static final int waitMillis = 800;
	
	long showTime =0;
	public ProgressWaitDialog(Context context)
	{
		super(context);
		this.mContext = context;
		
		setIndeterminate(true);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setProgressStyle(STYLE_SPINNER);
	}
	
	@Override
	public void show()
	{		
		show(R.string.action_waiting);
	}
	
	public void show(int resid)
	{
		if (!isShowing())
		{
			// A resid of zero or less falls back to the default waiting text.
			int resID = resid > 0 ? resid : R.string.action_waiting;
			setMessage(mContext.getString(resID));
			showTime = System.currentTimeMillis();
			super.show();
		}
	}
	
	@Override
	public void dismiss()
	{
		long curTime =System.currentTimeMillis();
		// Remaining time: shown 300 ms ago gives a 500 ms delay. After 800 ms or more, or if the
		// clock went back so Counts tops 800, it closes at once.
		long Counts =waitMillis-(curTime-showTime);
		if (Counts<0 || Counts>waitMillis)
			Counts=0;
		if (Counts>0)
		{
			Handler handler =new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if (ProgressWaitDialog.super.isShowing())
						ProgressWaitDialog.super.dismiss();
				}
			}, Counts);
		}
		else
		{
			super.dismiss();
		}
	}
	
}
