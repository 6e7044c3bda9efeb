package com.android.expansion;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The download service of the expansion file. The launch screen sets BASE64_PUBLIC_KEY (from the
 * GOOGLE_PUBLIC_KEY property) before the service can start.
 */
public class QTZDownloaderService extends DownloaderService {

	/**
	 * Null until the launch screen sets it; getPublicKey returns whatever it holds at the time of
	 * the call.
	 */
	public static String BASE64_PUBLIC_KEY;

	private static final byte[] SALT = new byte[] { 19, -83, 61, 4, -27, 110, 33, -70, 8, 92, -15,
			47, 120, -3, 66, -58, 25, -101, 14, 77 };

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	/**
	 * The project has no alarm receiver, so there is none to name.
	 */
	@Override
	public String getAlarmReceiverClassName() {
		return null;
	}
}
