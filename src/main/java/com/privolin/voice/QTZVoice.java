/*
 * Records microphone audio, Speex-encodes it and hands it to native code as Base64 text, and plays
 * back Base64 Speex clips. The static methods delegate to one lazily created instance.
 * startRecognition starts a background thread that appends PCM to outputStream and updates
 * dbLevel. stopRecognition stops and joins that thread, then encodes the PCM and passes it to
 * nativeData, while cancelRecognition stops it and discards the PCM. playTrack decodes a clip into
 * a single AudioTrack, replacing any previous one, and stopTrack releases it.
 */
package com.privolin.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import com.privolin.speex.encode.Speex;

import java.io.ByteArrayOutputStream;

public class QTZVoice {

	private static final String TAG = "cocos2d";
	/**
	 * The caller's thread sets and clears this flag, and the recorder thread polls it, so clearing
	 * it ends the read loop.
	 */
	private volatile boolean isRecognition = false;
	private static QTZVoice instance;
	private static String language = "";// 语音识别语言
	private AudioTrack audio;
	private ByteArrayOutputStream outputStream;
	private static int compressLevel = 1;
	private static final int SAMPLE_RATE = 8000;
	private Thread recorder;
	/**
	 * The recorder thread writes this value and getDBLevel reads it from other threads.
	 */
	private volatile long dbLevel;

	public static QTZVoice getInstance() {
		if (instance == null) {
			instance = new QTZVoice();
		}
		return instance;
	}

	public static void setLanguage(int l) {
	}

	public static void setCompressLevel(int level) {
		compressLevel = level;
	}

	/**
	 * 开始识别
	 */
	public static void startRecognition() {
		getInstance().start();
	}

	/**
	 * 停止识别
	 */
	public static void stopRecognition() {
		String encoded = Base64.encodeToString(getInstance().stop(), Base64.DEFAULT);
		Log.i(TAG, "native data " + encoded.length());
		QTZVoice.nativeData(encoded);
	}

	/**
	 * 取消识别
	 */
	public static void cancelRecognition() {
		getInstance().cancel();
	}
	
	public static void playTrack(final String data) {
		byte[] code = Base64.decode(data, Base64.DEFAULT);
		getInstance().playRecord(code);
	}
	
	public static void stopTrack() {
		getInstance().stopRecord();
	}
	
	public static int getDBLevelMeter() {
		return (int) getInstance().getDBLevel();
	}
	
	private QTZVoice() {
	}

	public long getDBLevel() {
		// Reports 0 while not recording rather than the last peak.
		return isRecognition ? dbLevel : 0;
	}

	/** Records mono 16-bit PCM at 8000 Hz into outputStream on a thread of its own until stop or cancel. */
	public boolean start() {
		final int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord made = null;
		try {
			made = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			made.startRecording();
		} catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
			Log.e(TAG, "recorder can't start", e);
		}
		// Covers both a constructor that threw and a recorder that never entered the recording
		// state; native code then gets AudioRecord.ERROR.
		if (made == null || made.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			if (made != null) {
				made.release();
			}
			nativeError(AudioRecord.ERROR);
			return false;
		}
		final AudioRecord record = made;
		outputStream = new ByteArrayOutputStream();
		dbLevel = 0;
		isRecognition = true;
		recorder = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[size];
				while (isRecognition) {
					int length = record.read(buffer, 0, size);
					if (length > 0) {
						int peak = 0;
						for (int i = 0; i + 1 < length; i += 2) {
							// Builds each little-endian 16-bit sample: bytes 0x10 and 0x27 give
							// 0x2710 = 10000.
							peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
						}
						outputStream.write(buffer, 0, length);
						// A peak of 10000 gives 20 * 4 = 80. Clamping to 1 turns silence into 0
						// instead of negative infinity.
						dbLevel = Math.round(20 * Math.log10(Math.max(1, peak)));
					}
				}
				// The thread that read from the recorder also stops and releases it after the flag
				// clears.
				record.stop();
				record.release();
			}
		});
		recorder.start();
		return true;
	}

	/** Ends the recording and returns its PCM, empty when nothing was recorded. */
	private byte[] end() {
		isRecognition = false;
		// With no recorder thread running, the result is empty; a second call to end also lands
		// here because recorder is reset to null.
		if (recorder == null) {
			return new byte[0];
		}
		try {
			// Waiting here ensures the thread has written its last bytes before the stream is
			// copied.
			recorder.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recorder = null;
		return outputStream.toByteArray();
	}

	public byte[] stop() {
		byte[] pcm = end();
		return Speex.encode(pcm, pcm.length, compressLevel);
	}

	public void cancel() {
		end();
	}

	public void playRecord(byte[] sound) {
		if (audio != null) {
			audio.stop();
			audio.release();
		}		
		// The output buffer is 500 bytes per encoded byte, so 40 encoded bytes get 20000.
		byte[] pcm = new byte[sound.length * 500];
		short[] sampleRate = new short[1];
		// Speex.decode fills pcm, stores the sample rate in sampleRate[0] and returns the number
		// of PCM bytes used.
		int length = Speex.decode(sound, pcm, sound.length, sampleRate);
		
		audio = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate[0], 
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, 
				length, AudioTrack.MODE_STATIC);
		audio.setStereoVolume(1, 1);
		audio.write(pcm, 0, length);
		audio.play();
	}
	
	public void stopRecord() {
		Log.i(TAG, "stop playing");
		// Stopping when nothing is playing only logs.
		if (audio == null) {
			Log.i(TAG, "audio is null");
			return;
		}
		audio.stop();
		audio.release();
		audio = null;
	}
	
	private native static void nativeData(String data);
	private native static void nativeError(int errorno);
	private native static void nativeResult(String result);
}
