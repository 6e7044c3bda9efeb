/*
 * Acts as a splash screen that either waits three seconds or first fetches a Google Play expansion
 * (OBB) file before opening the main Q2 activity. onCreate reads IS_OBB, OBB_SIZE and
 * GOOGLE_PUBLIC_KEY through Cocos2dxHelper, works out the OBB path and registers it, then checks
 * whether the file is already present at the expected size. If the file is missing, the downloader
 * service is started and a client stub is created. onResume and onStop connect and disconnect that
 * stub, and the service then drives onServiceConnected, onDownloadProgress and
 * onDownloadStateChanged. Reaching STATE_COMPLETED launches the game, just as the timer does when
 * nothing needs downloading.
 */
package org.quavovio.dynastywarlords;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Messenger;
import android.support.v4.net.MobileLinkQualityInfo;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.expansion.QTZDownloaderService;
import com.appsflyer.AppsFlyerLib;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.privolin.game.lib.QTZLib;
import com.privolin.game.main.Q2;

import org.cocos2dx.lib.Cocos2dxHelper;

import unnamed.u5104;

public class Logo extends Activity implements IDownloaderClient {
	private ProgressBar pbDownload;
	private TextView tvSpeed;
	private TextView tvPercent;

	/**
	 * Stays null unless a download was started, and every lifecycle use checks for that.
	 */
	private IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;

	private void setDownloadInfoVisibility(int visibility) {
		pbDownload.setVisibility(visibility);
		tvSpeed.setVisibility(visibility);
		tvPercent.setVisibility(visibility);
	}

	/**
	 * finish() removes the splash, so pressing Back from the game does not return here.
	 */
	private void doStartApp() {
		Intent intent = new Intent(Logo.this, Q2.class);
		startActivity(intent);
		overridePendingTransition(R.anim.q2_fade_in, R.anim.q2_fade_out);
		finish();
	}

	private void startApp() {
		// Gives a fixed delay of 3000 ms total; the 1000 ms ticks do nothing, and only onFinish
		// matters.
		CountDownTimer countDownTimer = new CountDownTimer(1000 * 3, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				doStartApp();
			}
		};

		countDownTimer.start();
	}

	/**
	 * Returns -1 if the package lookup fails, which yields a name like "main.-1.<package>.obb".
	 */
	private int getVersionCode() {
		int versionCode = -1;
		PackageInfo pInfo;

		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	private String genObbFileName() {
		String packageName = getPackageName();
		int versionCode = getVersionCode();
		// For example, version 12 of org.quavovio.dynastywarlords gives
		// "main.12.org.quavovio.dynastywarlords.obb".
		return String.format("main.%d.%s.obb", versionCode, packageName);
	}

	private boolean expansionFilesDelivered() {
		String obbFilename = genObbFileName();
		// parseLong throws NumberFormatException when OBB_SIZE is absent or not numeric, so this
		// property must be set whenever IS_OBB is "1".
		Long fileSize = Long.parseLong(Cocos2dxHelper
				.getProperty("OBB_SIZE"));

		return Helpers.doesFileExist(this, obbFilename, fileSize, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		u5104.三(this);

		Cocos2dxHelper.setContext(this);

		// The key is set before any download service can start, because that service reads this
		// static field.
		QTZDownloaderService.BASE64_PUBLIC_KEY = Cocos2dxHelper
				.getProperty("GOOGLE_PUBLIC_KEY");

		boolean isObb = false;
		String isObbStr = Cocos2dxHelper.getProperty("IS_OBB");

		if (isObbStr != null && isObbStr.equals("1")) {
			isObb = true;
		}

		// The path is registered before super.onCreate and before any download, so the engine
		// knows where resources will live even while the file is still arriving. An example path
		// is <external storage>/Android/obb/<package>/main.<version>.<package>.obb.
		if (isObb == true) {
			String path = Environment.getExternalStorageDirectory().toString();
			String obbFilename = genObbFileName();
			String obbPath = String.format("%s/Android/obb/%s", path,
					getPackageName());
			obbPath = String.format("%s/%s", obbPath, obbFilename);
			Cocos2dxHelper.setObbPath(obbPath);
			QTZLib.setObbResourceFile(obbPath);
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.q2_logo);

		pbDownload = (ProgressBar) findViewById(R.id.progressBar1);
		tvPercent = (TextView) findViewById(R.id.textView1);
		tvSpeed = (TextView) findViewById(R.id.textView2);
		setDownloadInfoVisibility(View.INVISIBLE);

		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.sendTracking(getApplicationContext());

		if ((isObb == true) && expansionFilesDelivered() == false) {
			Intent launchIntent = new Intent(this, getClass());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent;
			pendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			try {
				int startResult = DownloaderClientMarshaller
						.startDownloadServiceIfRequired(this, pendingIntent,
								QTZDownloaderService.class);

				// When a download is required, startApp is not called, and the screen waits until
				// onDownloadStateChanged reports STATE_COMPLETED.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					mDownloaderClientStub = DownloaderClientMarshaller
							.CreateStub(this, QTZDownloaderService.class);
				} else {
					startApp();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// If the downloader cannot resolve the package, the game starts after the usual
				// delay without the expansion file being checked again.
				startApp();
			}
		} else {
			startApp();
		}

		MobileLinkQualityInfo.iLLLLiiIIiIILLii(this);
	}

	@Override
	protected void onResume() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(this);
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(this);
		}

		super.onStop();
	}

	@Override
	public void onServiceConnected(Messenger messenger) {
		// This runs only after the stub connected in onResume, so mDownloaderClientStub is
		// non-null here. The proxy is then handed the stub's messenger so that updates come back
		// to this activity.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		tvSpeed.setText(Helpers.getSpeedString(progress.mCurrentSpeed));
		// Byte counts are scaled down so they fit into the progress bar's int range
		pbDownload.setMax((int) (progress.mOverallTotal >> 8));
		// A shift by 8 divides by 256, so 3,221,225,472 bytes become 12,582,912 while max and
		// progress keep the same ratio.
		pbDownload.setProgress((int) (progress.mOverallProgress >> 8));
		// The multiplication comes before the division so integer math keeps precision, e.g.
		// 50,000,000 of 200,000,000 gives 5,000,000,000 / 200,000,000 = 25.
		tvPercent
				.setText(Long.toString(progress.mOverallProgress * 100
						/ progress.mOverallTotal) + "%");
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		Log.i("cocos2d", String.valueOf(newState));
		Log.i("cocos2d",
				getResources().getString(
						Helpers.getDownloaderStringResourceIDFromState(newState)));

		int stringResource = Helpers
				.getDownloaderStringResourceIDFromState(newState);
		boolean showDownloadInfo = false;
		boolean indeterminate = false;

		// Each case sets only the two flags it needs, and the views are updated after the switch.
		switch (newState) {
		case IDownloaderClient.STATE_IDLE:
			indeterminate = true;
			break;
		case IDownloaderClient.STATE_FETCHING_URL:
		case IDownloaderClient.STATE_CONNECTING:
			indeterminate = true;
			showDownloadInfo = true;
			tvSpeed.setText(stringResource);
			tvPercent.setText("");

			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			showDownloadInfo = true;

			break;
		case IDownloaderClient.STATE_COMPLETED:
			// The early return skips the visibility update below, since the activity is being
			// replaced.
			doStartApp();
			return;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			showDownloadInfo = true;
			tvSpeed.setText(stringResource);
			break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			// showDownloadInfo stays false here, so the progress views are hidden and only the
			// toast tells the user what to do.
			Toast.makeText(this, stringResource, Toast.LENGTH_LONG).show();
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			showDownloadInfo = true;
			tvSpeed.setText(stringResource);
			break;
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
			Toast.makeText(this, stringResource, Toast.LENGTH_LONG).show();
			break;
		default:
			indeterminate = true;
			showDownloadInfo = true;
		}

		// GONE differs from the INVISIBLE set in onCreate because hidden views no longer take up
		// layout space.
		setDownloadInfoVisibility(showDownloadInfo ? View.VISIBLE : View.GONE);
		pbDownload.setIndeterminate(indeterminate);
	}
}
