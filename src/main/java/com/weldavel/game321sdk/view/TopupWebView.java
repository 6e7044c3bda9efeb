/*
 * A WebView that passes touches through a GestureDetector, with itself as the gesture listener and
 * an inner listener for double taps. Every OnGestureListener method returns false, so single taps,
 * scrolls and flings fall through to the normal WebView handling. Double taps return true, so they
 * are used up by the detector and never reach the WebView. On each ACTION_DOWN the zoom settings
 * are reset according to how many pointers the event reports.
 */
package com.weldavel.game321sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TopupWebView extends WebView implements GestureDetector.OnGestureListener {
    public static final String TAG = "TopupWebView";
    public GestureDetector mGestureDetector;

    public TopupWebView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init(context);
    }

    public TopupWebView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(context);
    }

    public TopupWebView(Context context) {
	super(context);
	init(context);
    }

    /**
     * All three constructors call this, so the detector exists before any touch arrives.
     */
    public void init(Context context) {
	mGestureDetector = new GestureDetector(context, this);
	mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	    }

	    @Override
	    public boolean onDoubleTapEvent(MotionEvent event) {
		// Returning true here and in onDoubleTap makes the detector report the event as handled,
		// so onTouchEvent skips super for double taps.
		return true;
	    }

	    @Override
	    public boolean onDoubleTap(MotionEvent event) {
		Log.d(TAG, "onDoubleTap");
		return true;
	    }
	});

    }

    @Override
    public boolean onDown(MotionEvent event) {
	return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
	return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
	return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

	boolean ret = true;
	if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    // With more than one pointer, built-in zoom controls are switched on and the event is used
	    // up without reaching the detector or the WebView; a single pointer switches them off
	    // again.
	    if (event.getPointerCount() > 1) {
		getSettings().setSupportZoom(false);
		getSettings().setBuiltInZoomControls(true);
		return ret;
	    } else {
		getSettings().setBuiltInZoomControls(false);
		getSettings().setSupportZoom(false);
	    }
	}
	// On true the detector has handled the event; on false the WebView handles it normally.
	ret = mGestureDetector.onTouchEvent(event); // 先执行手势监听

	// On true the detector has handled the event; on false the WebView handles it normally.
	if (ret)
	    return true;
	else
	    return super.onTouchEvent(event);
    }

}
