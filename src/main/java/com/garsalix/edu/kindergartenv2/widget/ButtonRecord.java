/*
 * Records a voice message while the button is held. Press starts an AMR MediaRecorder and shows a
 * dialog with a timer and a volume image. Release sends the file through MsgBusiness if at least
 * two seconds passed, but cancels if the finger moved more than 50px upward. The timer handler
 * ticks every 500ms, turns red at 50 seconds and finishes by itself at 60. A background thread
 * samples amplitude every 200ms and posts a level to a handler created during construction, which
 * updates the image. mFileName acts as the in-progress flag for finish and cancel.
 */
package com.garsalix.edu.kindergartenv2.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorneza.all.model.MsgBean;
import cn.dorneza.all.model.MsgListEntity;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.chartBiz.MsgBusiness;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 按住录音按钮
 *
 */
public class ButtonRecord extends Button {
	/**
	 * The only message code the timer handler reacts to.
	 */
	private static final int MSG_WHAT = 1000;
	/**
	 * Number of volume levels, matching the seven images in res.
	 */
	private static final int MAX_VU_SIZE = 7;
	private static final int MIN_INTERVAL_TIME = 2000;
	/**
	 * Volume images indexed by level, 0 to 6.
	 */
	private static int[] res;
	private TextView      mTxtDuration;
	private MediaRecorder recorder;
	private ObtainDecibelThread thread;
	private Handler volumeHandler;
	private Dialog mWindow;
	private ImageView mVoiceImg;
	/**
	 * Set when recording starts and reset to "" after a send or cancel; finish and cancel do
	 * nothing while it is empty.
	 */
	private String mFileName = null;
	private long startTime;
    /**
     * Last whole second shown, so the label only redraws when the second changes.
     */
    private int secDuration = 0;

    static {
		res = new int[] { R.drawable.amp1, R.drawable.amp2, R.drawable.amp3,
				R.drawable.amp4, R.drawable.amp5, R.drawable.amp6,
				R.drawable.amp7 };
	}
	
    @SuppressLint("HandlerLeak")
	private Handler timehandler = new Handler()
    {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == MSG_WHAT)
			{
				long intervalTime = System.currentTimeMillis() - startTime;
				// The cast applies before the division; 2600 ms gives 2.
				int sec = (int)intervalTime / 1000;
				
				if(sec > secDuration)
				{
					secDuration = sec;
					
					// Auto-finish at 60 seconds returns without rescheduling, so ticking stops.
					if(secDuration == 60)
					{
						secDuration = 0;
						finishRecord();
						return;
					}
					
					if(secDuration < 50){
						mTxtDuration.setTextColor(Color.WHITE);
					}
					else{
					    mTxtDuration.setTextColor(Color.RED);
					}
					
					String time = StringUtil.formatDuration(0, 0, secDuration);
					mTxtDuration.setText(time);
				}
				
				// Polls twice a second so a new second shows within about half a second.
				timehandler.sendEmptyMessageDelayed(MSG_WHAT, 500);
			}
		}
    };
    
	public ButtonRecord(Context context) {
		super(context);
		this.init(context);
	}

	public ButtonRecord(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public ButtonRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	private void init(Context context) {
		if (mWindow == null && context != null) {
			volumeHandler = new ShowVolumeHandler();
			View mRootview = View.inflate(context, R.layout.audio_recorder, null);
			mWindow = new Dialog(context, R.style.share_dialog);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mWindow.addContentView(mRootview, params);
			// Dismissing the dialog any way stops recording; after finish or cancel, stopRecording
			// runs a second time, and its null checks leave it only resetting the display.
			mWindow.setOnDismissListener(onDismiss);
			
			mTxtDuration = (TextView)mRootview.findViewById(R.id.audio_record_duration);
			mVoiceImg = (ImageView)mRootview.findViewById(R.id.voice_amp);
		}
	}
	
	
	float y1;
	float y2 = 0;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action=event.getAction();
	    switch(action) {
	      //手指压下屏幕
	      case MotionEvent.ACTION_DOWN:
	    	setText("松开发送");
	        //记录y坐标
	    	y1 = event.getY();
	    	initDialogAndStartRecord();
	        break;
	      //手指离开屏幕
	      case MotionEvent.ACTION_UP:
	    	  setText("按住录音");
		        y2 = event.getY();
		        
		        // Y grows downward, so y1=300 and y2=200 give 100 > 50, an upward slide that
		        // cancels.
		        if (y1 - y2 > 50) {
		        	cancelRecord();
	            }
		        else
		        	finishRecord();
		        
	        break;
	      // 手势被取消（如父视图拦截）
	      case MotionEvent.ACTION_CANCEL:
	    	  setText("按住录音");
	    	  cancelRecord();
	        break;
	     }
	     // Consuming every event, including DOWN, is what makes UP and CANCEL reach this view.
	     return true;
	}
	
	/**
	 * 初始化录音对话框
	 */
	private void initDialogAndStartRecord() {
		secDuration = 0;
		startRecording();
		mWindow.show();
	}
	
	private void finishRecord() {
		// Empty after an earlier send or cancel, e.g. a 60-second auto-finish followed by the
		// finger lifting, so the later call does nothing.
		if (!StringUtil.isEmpty(mFileName)) {
			stopRecording();
			mWindow.dismiss();
			
			File file = new File(mFileName);
			if(!file.exists()) {
				ToastUtil.showMessage(R.string.time_too_short);
			}
			else {
				// 判断时间长度是否小于指定长度
				long intervalTime = System.currentTimeMillis() - startTime;
				
				// Measured at finish time, so a recording released after 1.5 s is deleted and
				// reported as too short.
				if(intervalTime < MIN_INTERVAL_TIME) {
					ToastUtil.showMessage(R.string.time_too_short);
					file.delete();// 删除掉已录制的音频文件
				}
				else {
					MsgBean bean = new MsgBean();
					bean.s_UpFilePath(mFileName);
					bean.setMsgType(MsgListEntity.PRT_VOICE);
					// Content is the whole seconds followed by a comma; 4300 ms gives "4,".
					bean.setAllContent(intervalTime/1000 + ",");
					MsgBusiness.getInstance().doSendMessage(bean);
					
					mFileName = "";
				}
			}
		}
	}
	
	private void cancelRecord() {
		if (!StringUtil.isEmpty(mFileName)) {
			stopRecording();
			mWindow.dismiss();
			
			File file = new File(mFileName);
			file.delete();// 删除掉已录制的音频文件
			mFileName = "";
			
			ToastUtil.showMessage("录音已经取消！");
		}
	}
	
	@SuppressLint("InlinedApi")
	private void startRecording() {
		// A fresh recorder for each press, released in stopRecording.
		recorder = new MediaRecorder();   
		
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setAudioChannels(1);
		recorder.setAudioEncodingBitRate(4000);
		// MediaRecorder requires the output format before the encoder and output file are set.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);	
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);		
		// The millisecond timestamp gives each recording its own file name.
		mFileName = LocalCookie.getLocalPath("voice_" + System.currentTimeMillis() + ".amr");
		recorder.setOutputFile(mFileName);   
		try  {
			recorder.prepare();    
		} 
		catch(IOException e) {
			e.printStackTrace();    
			// An unprepared recorder cannot start. Any file it made goes but the name is kept, so
			// the finger-up still closes the dialog, and finishRecord, finding no file, says too
			// short.
			recorder.release();
			recorder = null;
			new File(mFileName).delete();
			return;
		}
		
		startTime = System.currentTimeMillis();
		mVoiceImg.setBackgroundResource(res[0]);
		recorder.start();
		// Sampling starts after start(), so getMaxAmplitude has a running recorder to read.
		thread = new ObtainDecibelThread();
		thread.start();
		
		String time = StringUtil.formatDuration(0, 0, 0);
		mTxtDuration.setText(time);
		
		// First tick runs at once and shows second zero.
		timehandler.sendEmptyMessage(MSG_WHAT);
	}
	
	private void stopRecording() {
		if(thread!=null){
			// Only sets a flag; the thread notices after its current sleep, and it also stops once
			// recorder becomes null.
			thread.exit();
			thread = null;
		}
		
		if(recorder!=null){
			try {
				recorder.stop();    
			}
			catch(RuntimeException e) {
				// Thrown when nothing was captured yet, e.g. on a quick tap; finishRecord then
				// reports the recording as too short.
				e.printStackTrace();
			}
			recorder.release();    
			recorder = null;    
		}
		
		// Stops the timer ticks that would otherwise keep rescheduling themselves.
		timehandler.removeMessages(MSG_WHAT);
		mVoiceImg.setBackgroundResource(res[0]);
		mTxtDuration.setText("");
		secDuration = 0;
	}
	
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			stopRecording();
		}
	};
	
	@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
	class ShowVolumeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the level index from the sampling thread.
			mVoiceImg.setImageResource(res[msg.what]);
		}
	}
	
    private class ObtainDecibelThread extends Thread {
		/**
		 * Volatile so the sampling thread sees exit() called on the main thread.
		 */
		private volatile boolean running = true;	
		public void exit() {
			running = false;
		}	
	
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(recorder == null || !running)
					break;
				
				int amplitude;
				try {
					amplitude = recorder.getMaxAmplitude();
				}
				catch(RuntimeException e) {
					// The main thread released the recorder after the check above.
					break;
				}
				// A zero reading posts nothing and leaves the previous image in place.
				if(amplitude != 0) {
					// Maps amplitude 0 to 32767 onto levels; 16384 gives 10*7*16384/32768/10 = 3,
					// and 32767 gives 6, the top level allowed by the clamp below.
					int vuSize = 10 * MAX_VU_SIZE * amplitude / 32768 / 10;
					if (vuSize >= MAX_VU_SIZE)
						vuSize = MAX_VU_SIZE - 1;
					volumeHandler.sendEmptyMessage(vuSize);
				}
			}
		}
    }
}
