/*
 * Draws the draggable floating logo, shown in an application window, that opens PopMenuView beside
 * it. onTouchEvent turns a tap into showing or hiding the menu and a drag into moving the window.
 * On release the window snaps to the left or right edge and menuMode is set, which decides the
 * side the menu opens on. A Handler message collapses the view to a narrow icon at the edge one
 * second after the last touch; each touch cancels that timer, and ACTION_DOWN restores the logo.
 * Every move goes through mParams and the WindowManager, so setParams must supply mParams before
 * the first move, including the collapse timer the constructor starts.
 */
package com.weldavel.game321sdk.pop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.tools.LogUtil;

import java.lang.reflect.Field;

/**
 * 浮窗界面
 * 
 */
public class PopView extends LinearLayout {

	public static final String TAG = "FloatWindowSmallView";
	/** Context của cửa sổ */
	public Context context;

	/** 浮窗布局 */
	private LinearLayout popLayout;
	/** collapse消息 */
	public static final int CHANGE_POPSTATUS_SHARINKAGE = 1;

	/** 浮窗ButtonVỊ trí */
	private int menuMode = PopMenuView.MODE_MENU_LEFT;
	/** pop logoRộngCao */
	public static int popLogoWidth = 0, popLogoHeight = 0;

	/** pop menuRộngCao */
	public static int popViewWidth = 0, popViewHeight = 0;

	// /////////////giá trị cho gesture xử lý
	// start///////////////////////////////////////////////////////////////
	// 记录屏幕的宽度
	int windowWidth = 0;

	/** 记录手指按下时在屏幕上的横坐标的值 */
	private float xDownInScreen;

	/** 记录手指按下时在屏幕上的纵坐标的值 */
	private float yDownInScreen;

	/** 记录手指按下时在小悬浮窗的View上的横坐标的值 */
	private float xInView;

	/** 记录手指按下时在小悬浮窗的View上的纵坐标的值 */
	private float yInView;

	/** 记录手指移动时在屏幕上的横坐标的值 */
	private float xMoveInScreen;

	/** 记录手指移动时在屏幕上的纵坐标的值 */
	private float yMoveInScreen;

	/** WMCấu hình thông số */
	private WindowManager.LayoutParams mParams;

	/**
	 * Static and shared by all instances; 0 means no height has been found yet, so a failed lookup
	 * is retried on the next call.
	 */
	private static int statusBarHeight;

	/** 浮窗logo */
	ImageView iv_pop_menu_logo;

	/** 浮窗collapse */
	ImageView iv_pop_menu_narrow;

	/** 浮窗menu */
	PopMenuView mPopMenuView;

	/** 管理浮窗显示hoặc隐藏 */
	private WindowManager windowManager;

	/** 是否按下 */
	private boolean isPressed;

	/**
	 * 手势xử lý
	 * 
	 * @param event
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch first cancels the pending collapse. The method returns true for every event
		// except MOVE while the menu is open, so the view keeps getting the rest of the gesture.
		LogUtil.d("PopView", "event = "+event.getAction());
		// 重置collapse定时
		resetSharinkage();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			isPressed = false;
			// 集合collapse
			delayedSharinkage();
			float xUp = event.getX();
			float yUp = event.getY();

			// A tap means the last MOVE position lies within 5 pixels of the press on both axes;
			// ACTION_DOWN seeds that position with the press point. For example, a press at
			// (100,200) with a last move at (103,198) toggles the menu, and anything farther
			// counts as a drag.
			if (Math.abs(xDownInScreen - xMoveInScreen) < 5
					&& Math.abs(yDownInScreen - yMoveInScreen) < 5) {
				// 此区域代表按下又放开手指,属于点击事件
				if (isMenuShow()) {
					// 隐藏浮窗
					dismissMenu();
				} else {
					// 显示浮窗
					showMenu();
				}
			} else {
				// 此区域代表滑动事件,其中滑出了悬浮窗不在屏幕内,活动结束后悬浮菜单回到某个边缘

				// 如果当前浮窗显示在左边,判断浮窗中点最终位置
				if (xUp >= popViewWidth
						&& (int) (xMoveInScreen - xInView) < windowWidth / 2) {
					// The window's left edge after the drag is xMoveInScreen - xInView. On a
					// 1080-wide screen an edge at 400 snaps to x 0 in left mode, and one at 700
					// snaps to 1080 - popViewWidth in right mode. If the release x inside the view
					// is below popViewWidth, or the edge is exactly 540, the window stays where
					// the drag left it.
					updateViewPosition(0, (int) (yMoveInScreen - yInView));
					menuMode = PopMenuView.MODE_MENU_LEFT;
					iv_pop_menu_narrow.setImageResource(R.drawable.com_weldavel_pop_icon_narrow_left);
				} else if (xUp >= popViewWidth
						&& ((int) (xMoveInScreen - xInView) > windowWidth / 2)) {// 右边
					updateViewPosition(windowWidth - popViewWidth,
							(int) (yMoveInScreen - yInView));
					iv_pop_menu_narrow.setImageResource(R.drawable.com_weldavel_pop_icon_narrow_right);
					menuMode = PopMenuView.MODE_MENU_RIGHT;
				}

			}

			break;
		case MotionEvent.ACTION_DOWN:
			isPressed = true;
			// 取消隐藏浮窗
			shrickagePop(false);
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// Screen y is reduced by the status bar height. The in-view offset is kept so later
			// moves put the same point of the window under the finger, not its top-left corner.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xMoveInScreen = event.getRawX();
			yMoveInScreen = event.getRawY() - getStatusBarHeight();
			LogUtil.d(TAG, "xDown = " + xInView + ";yDown = " + yInView);
			break;
		case MotionEvent.ACTION_MOVE:
			// 显示浮窗的情况下,屏蔽浮窗move
			if (isMenuShow()) {
				// While the menu is open the window cannot be dragged.
				return false;
			}
			xMoveInScreen = event.getRawX();
			yMoveInScreen = event.getRawY() - getStatusBarHeight();
			// 手指移动的时候更新小悬浮窗的位置
			updateViewPosition((int) (xMoveInScreen - xInView),
					(int) (yMoveInScreen - yInView));
			LogUtil.d(TAG, "xMove = " + xMoveInScreen + ";yMove = "
					+ yMoveInScreen);
			break;
		case MotionEvent.ACTION_OUTSIDE:
			// These events arrive because PopWindowManager sets FLAG_WATCH_OUTSIDE_TOUCH; a touch
			// elsewhere starts the collapse timer and closes an open menu.
			LogUtil.d(TAG, "ACTION_OUTSIDE");
			// 浮窗集合collapse
			delayedSharinkage();
			// 触屏外,隐藏浮窗
			if (isMenuShow()) {
				dismissMenu();
				return true;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 浮窗ButtonVỊ trí发生改变
	 * 
	 * @param mParams
	 */
	public void setParams(WindowManager.LayoutParams mParams) {
		this.mParams = mParams;
		// The side comes from the window's x: at or left of half the screen width is left mode, so
		// the starting x of screenWidth set by PopWindowManager gives right mode.
		if (mParams.x <= windowWidth / 2) {
			menuMode = PopMenuView.MODE_MENU_LEFT;
			iv_pop_menu_narrow.setImageResource(R.drawable.com_weldavel_pop_icon_narrow_left);

		} else {// 右边
			menuMode = PopMenuView.MODE_MENU_RIGHT;
			iv_pop_menu_narrow.setImageResource(R.drawable.com_weldavel_pop_icon_narrow_right);
		}
	}

	/**
	 * Show浮窗menu
	 */
	public void showMenu() {
		// The menu view is reused; it is detached and rebuilt with setConfig so its buttons and
		// background match the current menuMode.
		if (mPopMenuView == null) {
			mPopMenuView = new PopMenuView(context);
		}

		if (mPopMenuView.getParent() != null) {
			popLayout.removeView(mPopMenuView);
		}
		mPopMenuView.setConfig(menuMode);

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// In right mode the menu is inserted before the logo at index 0; in left mode it is
		// appended after it.
		if (menuMode == PopMenuView.MODE_MENU_RIGHT) {
			popLayout.addView(mPopMenuView, 0, layoutParam);
			iv_pop_menu_logo.setBackgroundResource(R.drawable.com_weldavel_pop_menu_bg_right_normal);

		} else {
			popLayout.addView(mPopMenuView, layoutParam);
			iv_pop_menu_logo.setBackgroundResource(R.drawable.com_weldavel_pop_menu_bg_left_normal);
		}

	}

	/**
	 * 隐藏浮窗
	 */
	public void dismissMenu() {
		iv_pop_menu_logo.setBackgroundResource(getResources().getColor(
				android.R.color.transparent));
		// 移除浮窗menu
		if (mPopMenuView != null && mPopMenuView.getParent() != null) {
			popLayout.removeView(mPopMenuView);
		}
		// Once the menu is removed the window returns to its edge, at x 0 on the left or
		// windowWidth - popLogoWidth on the right, with y unchanged.
		int desX = 0;
		if (menuMode == PopMenuView.MODE_MENU_LEFT) {
			// 浮窗在左边的情况
			desX = 0;
			LogUtil.d(TAG, "显示在左边");
		} else {// 浮窗在右边的情况
			desX = windowWidth - popLogoWidth;
			LogUtil.d(TAG, "显示在右边");
		}
		updateViewPosition(desX, mParams.y);
	}

	/**
	 * 浮窗是否显示
	 * 
	 * @return
	 */
	public boolean isMenuShow() {
		// The menu counts as shown exactly while it is attached to a parent.
		return mPopMenuView != null && mPopMenuView.getParent() != null;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition(int x, int y) {
		LogUtil.d("updateViewPosition", "显示在 : x = " + x + ";y = " + y);
		// Requires mParams from setParams and this view already added to windowManager.
		mParams.x = x;
		mParams.y = y;
		windowManager.updateViewLayout(this, mParams);
	}

	/**
	 * Pop是否collapseStatus
	 * 
	 * @return
	 */
	public boolean isShrickageStatus() {
		// A visible narrow icon is the collapsed state.
		return iv_pop_menu_narrow.getVisibility() == View.VISIBLE;
	}

	/**
	 * collapse
	 * 
	 * @param shrink
	 *            collapse状态显示hoặc還原
	 */
	public void shrickagePop(boolean shrink) {
		// 显示着menu不collapse
		if (isMenuShow()) {
			// While the menu is open, both collapsing and restoring are skipped.
			return;
		}
		if (shrink) {
			iv_pop_menu_logo.setVisibility(View.GONE);
			iv_pop_menu_narrow.setVisibility(View.VISIBLE);

			if (menuMode == PopMenuView.MODE_MENU_LEFT) {
				// 浮窗在左边的情况
				updateViewPosition(0, mParams.y);
			} else {// 浮窗在右边的情况
				// On the right, the window is placed so the narrow icon's measured width ends at
				// the screen edge.
				updateViewPosition(
						windowWidth - iv_pop_menu_narrow.getWidth(), mParams.y);
			}

		} else {
			iv_pop_menu_logo.setVisibility(View.VISIBLE);
			iv_pop_menu_narrow.setVisibility(View.GONE);
		}
	}

	/**
	 * 重置collapse
	 */
	public void resetSharinkage() {
		// Removes every pending collapse message, so a touch or close is not followed by a late
		// collapse.
		mHandler.removeMessages(CHANGE_POPSTATUS_SHARINKAGE);
	}

	/**
	 * 停止足够时间后collapse
	 */
	public void delayedSharinkage() {

		// No timer when already collapsed; otherwise it collapses after 1000 ms. Queued messages
		// are not deduplicated, so onTouchEvent calls resetSharinkage first.
		if (isShrickageStatus()) {
			return;
		}
		int delayTime = 1 * 1000;
		mHandler.sendEmptyMessageDelayed(CHANGE_POPSTATUS_SHARINKAGE, delayTime);
	}
	/**
	 * 管理collapse定时
	 */
	public Handler mHandler = new Handler() {
		// new Handler() binds to the Looper of the thread that builds the view, so collapse runs
		// on that thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_POPSTATUS_SHARINKAGE:
				shrickagePop(true);
				break;
			}
		};
	};

	

	/**
	 * 构造器,获取屏幕宽度
	 * 
	 * @param context
	 */
	public PopView(Context context) {
		super(context);
		this.context = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The screen width is read once here, and every snap and edge position uses this value.
		windowWidth = windowManager.getDefaultDisplay().getWidth();
		LayoutInflater.from(context).inflate(R.layout.com_weldavel_view_pop_menu,
				this);

		popLayout = (LinearLayout) findViewById(R.id.layout_pop_menu);
		// Taken from the layout params declared in the inflated layout and stored in static fields
		// shared by all instances.
		popViewWidth = popLayout.getLayoutParams().width;
		popViewHeight = popLayout.getLayoutParams().height;
		iv_pop_menu_logo = (ImageView) findViewById(R.id.iv_pop_menu_logo);
		iv_pop_menu_narrow = (ImageView) findViewById(R.id.iv_pop_menu_narrow);
		popLogoWidth = iv_pop_menu_logo.getWidth();
		popLogoHeight = iv_pop_menu_logo.getHeight();

		// 开始倒计时
		delayedSharinkage();
	}



	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Called by PopWindowManager.removePopView after the window is removed; it stops the timer and
	 * clears the menu's shared callback.
	 */
	public void closePopView(){
		resetSharinkage();
		if (mPopMenuView != null) {
			mPopMenuView.onDestroy();
			mPopMenuView = null;
		}
	}


	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The cast requires context to be an Activity. In fullscreen it returns 0 without caching,
		// so the check runs again on each call. Otherwise it reads the platform's internal
		// status_bar_height dimension by reflection, and if that throws it prints the trace and
		// returns 0.
		if (statusBarHeight == 0) {
			int flag = ((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN; // 是否是全屏
			if(flag == WindowManager.LayoutParams.FLAG_FULLSCREEN){
				LogUtil.d(TAG, "状态栏不存在！！");
				return 0;
			}
			LogUtil.d(TAG, "状态栏存在！！");
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int statusBarHeightId = (Integer) field.get(o);
				statusBarHeight = getResources()
						.getDimensionPixelSize(statusBarHeightId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

}
