/*
 * Keeps one floating PopView in static fields and adds it to or removes it from the window
 * manager. createPopView builds the view and its layout params on first use, starting at the
 * screen's right edge and half its height. It attaches the view if needed and passes it the params
 * so the view can move itself. removePopView detaches it, stops its timer and clears all three
 * static fields, so the next createPopView starts fresh.
 */
package com.weldavel.game321sdk.pop;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.weldavel.game321sdk.tools.SPTools;

/**
 * 窗口管理类
 * 
 * 
 */
public class PopWindowManager {
	/**
	 * 浮窗显示
	 */
	private static PopView smallWindow;

	/**
	 * 浮窗显示参数
	 */
	private static LayoutParams smallWindowParams;
	/**
	 * 窗口管理器
	 */
	private static WindowManager mWindowManager;

	/**
	 * 创建pop浮窗
	 * 
	 * @param context
	 */
	public static PopView createPopView(Context context) {
		// When the SPTools flag disables the pop, this returns null and creates nothing.
		if(!SPTools.getInstance(context).isShowPop()){
			return null;
		}
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// The existing view and params are reused, and PopView moves by changing that same params
		// object, so a second call keeps the position the user dragged it to.
		if (smallWindow == null) {
			smallWindow = new PopView(context);
		}
		if (smallWindowParams == null) {
			smallWindowParams = new LayoutParams();
			smallWindowParams.type = LayoutParams.TYPE_APPLICATION;

			smallWindowParams.format = PixelFormat.RGBA_8888;
			// The window takes no key focus and lets touches outside it reach the app below, yet
			// still reports them as ACTION_OUTSIDE, which PopView uses to close its menu.
			smallWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE// cannot receive input
								| LayoutParams.FLAG_NOT_TOUCH_MODAL  
								| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			
			smallWindowParams.windowAnimations = 0;
			
			smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			smallWindowParams.width = LayoutParams.WRAP_CONTENT;
			smallWindowParams.height = LayoutParams.WRAP_CONTENT;
			// An x equal to the screen width is read by PopView.setParams as right mode.
			smallWindowParams.x = screenWidth;
			smallWindowParams.y = screenHeight / 2;
		}
		if(smallWindow.getParent() == null){
			windowManager.addView(smallWindow, smallWindowParams);
		}
		// Runs on every call, so PopView recomputes its side from the current x.
		smallWindow.setParams(smallWindowParams);
		return smallWindow;
	}

	/**
	 * 移除浮窗。
	 * 
	 * @param context
	 */
	public static void removePopView(Context context) {
		// Removal uses the window manager cached by getWindowManager, the same one that added the
		// view.
		if (smallWindow != null &&smallWindow.getParent() != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(smallWindow);
			
			smallWindow.closePopView();
		}

		// The fields are cleared even when no view was attached.
		smallWindow = null;
		smallWindowParams = null;
		mWindowManager = null;
	}

	/**
	 * 是否有浮窗显示。
	 * 
	 * @return 有浮窗显示返回true，没有返回false。
	 */
	public static boolean isWindowShowing() {
		// True whenever a view object exists; it does not check whether the view is attached.
		return smallWindow != null;
	}


	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @param context
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		// The first context passed here decides which window manager stays cached until
		// removePopView clears it.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	public static void updateUsedPercent(Context context) {
	}
}
