/*
 * Base splash activity that, after showLogo is called, calls the subclass's startUp through
 * mHandler once three seconds have passed while resumed. Resumed time is added to mShowTimeCount
 * across stop and resume cycles, so onStop cancels the pending message and onResume reschedules it
 * with only the time left.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class BaseLogoActivity extends Activity {
	protected static final int MSG_STARTUP = 0x100;
	
	protected long mOnResumeAtTime = 0;
	protected long mShowTimeCount = 0;
	private boolean startShowLogo = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 如果intent中包含BROUGHT_TO_FRONT，则说明其他activity还在运行中，则finish这个activity。
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            finish();           
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mOnResumeAtTime = System.currentTimeMillis();
		if(startShowLogo){
			// Example: if the logo was shown for 1200 ms before a stop, the delay here is 3000 -
			// 1200 = 1800 ms.
			mHandler.sendEmptyMessageDelayed(MSG_STARTUP, 3000L - mShowTimeCount);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mShowTimeCount += (System.currentTimeMillis() - mOnResumeAtTime);
		mHandler.removeMessages(MSG_STARTUP);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(null);
	}
	
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_STARTUP:
				startUp();
				break;
			}
		}
	};
	
	protected void showLogo(){
		startShowLogo = true;
		mHandler.sendEmptyMessageDelayed(MSG_STARTUP, 3000L - mShowTimeCount);
	}
	
	protected abstract void startUp();
}
