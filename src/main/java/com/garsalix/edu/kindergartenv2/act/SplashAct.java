/*
 * Shows a splash image with a fade-in and then opens either the guide screen or the main tabs. The
 * image comes from the file path stored under "loadImg" when that path is a regular file,
 * otherwise from the bundled drawable. Navigation starts only when the handler receives a message;
 * the handler is passed to UpdateAppService.checkUpdate. The handler delays navigation so that the
 * splash stays up for at least two seconds after onCreate.
 */
package com.garsalix.edu.kindergartenv2.act;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.garsalix.edu.kindergartenv2.HoloBaseActivity;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.http.ImageLoader;
import com.garsalix.edu.kindergartenv2.service.UpdateAppService;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 开屏
 *
 */
public class SplashAct extends HoloBaseActivity {

	/**
	 * Set in onCreate; the handler measures the elapsed splash time from it.
	 */
	private long currentTime = 0;
	private boolean isAnimOver = false;// 是否动画播放结束标志


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//X5内核
		QbSdk.initX5Environment(this, null);
		//友盟统计
		MobclickAgent.openActivityDurationTrack(false);

		// Receives the handler whose messages drive the navigation below.
		UpdateAppService.checkUpdate(this, handler,300000);
		currentTime = System.currentTimeMillis();

		View view = View.inflate(this, R.layout.loading_splash, null);
		ImageView img = (ImageView) view.findViewById(R.id.img_loading);
		//加载背景
		String oldfilePath = LocalCookie.getCookie("loadImg");
		if (!StringUtil.isEmpty(oldfilePath)) {
			File file = new File(oldfilePath);
			if (file.isFile() && file.exists()) {
				ImageLoader.loadImageView(this, file, img);
			} else {
				ImageLoader.loadImageView(this, R.drawable.img_splash, img);
			}
		} else {
			ImageLoader.loadImageView(this, R.drawable.img_splash, img);
		}

		setContentView(view);

		// Fades the whole view from 0.3 to full opacity over 1200 ms.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(1200);
		view.startAnimation(aa);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Waits out the rest of 2000 ms: a message 500 ms after onCreate gives a delay of
			// 1500, one after 2500 ms gives -500 and so 0, and a clock that went backwards gives
			// more than 2000 and so 0.
			long curr = System.currentTimeMillis();
			long delay = 2000;
			long dif = curr - currentTime;
			delay = delay - dif;
			if (delay < 0 || delay > 2000) {
				delay = 0;
			}
			Handler tempHandler = new Handler();

			tempHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The first start goes to the guide, every later start goes to the main tabs.
					if (LocalCookie.getFirstStart()) {
						ToastUtil.startActivity(SplashAct.this, GuidAct.class);
					} else {
						ToastUtil.startActivity(SplashAct.this, MainTabsAct.class);
					}
					// Finishing the activity keeps the splash off the back stack.
					SplashAct.this.finish();
				}
			}, delay);
		}
	};

}
