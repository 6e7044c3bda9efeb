/*
 * Plays one video full screen in its own activity, then tells native code once the activity is
 * destroyed. playVideo starts the activity from the game's activity and passes the file name as an
 * intent extra. onCreate builds a VideoView, sets this activity as its completion listener and
 * starts playback. Finishing the activity, when playback completes or the back key is released,
 * leads to onDestroy, which posts nativeOnCompletion to the GL thread.
 */
package com.privolin.game.utils.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.privolin.game.lib.QTZLib;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VideoActivity extends Activity implements OnCompletionListener {
	private VideoView view = null;
	
	public static void playVideo( String videoFileName )
	{
		Intent i = new Intent( Cocos2dxActivity.getContext(), VideoActivity.class );
		i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION ); // 去除切换动画
		i.putExtra("videoFileName", videoFileName);
		QTZLib.getActivity().startActivity(i);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView below, or the request fails.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(
    	        WindowManager.LayoutParams.FLAG_FULLSCREEN,
    	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	view = new VideoView(this);
		setContentView( view );
		view.setOnCompletionListener(this);
		view.setVideoURI(getIntent().getStringExtra("videoFileName"));
		view.start();
    }
    
	@Override
	public void onCompletion( MediaPlayer mp ) {
		finish();
	}
	
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ) {
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			finish();
		}
		// Every key-up is consumed, so none reaches the default handling.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Suppresses the exit animation to match the no-animation launch.
		overridePendingTransition( 0, 0 );
		super.onDestroy();
		// The native callback runs on the GL thread, not the UI thread that runs onDestroy.
		QTZLib.getActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnCompletion();
			}
		});
	}
	
	@Override
	public void onPause() {
		view.pause();
		super.onPause();
	}
	
	private native void nativeOnCompletion();
}
