/*
 * Holds process-wide static state for the native game layer: the running Cocos2dx activity and an
 * optional expansion (OBB) zip that music, sound and asset lookups read from. Until
 * setObbResourceFile opens the zip, getAssetDescriptor returns null.
 */
package com.privolin.game.lib;

import android.content.res.AssetFileDescriptor;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.cocos2dx.lib.Cocos2dxSound;

public class QTZLib {

	/**
	 * Stays null until a ZipResourceFile is opened without an IOException.
	 */
	static ZipResourceFile obbResFile;
	static Cocos2dxActivity m_pActivity;

	public static void init(Cocos2dxActivity activity) {
		m_pActivity = activity;
	}

	public static Cocos2dxActivity getActivity() {
		return m_pActivity;
	}

	public static void setObbResourceFile(String obbPath) {
        try {
			// If opening throws, the field keeps its previous value and the music and sound
			// classes are not given a zip.
			obbResFile = new ZipResourceFile(obbPath);
			Cocos2dxMusic.setZipResourceFile(obbResFile);
			Cocos2dxSound.setZipResourceFile(obbResFile);
		} catch (IOException e) {
		}
    }
	
	public static AssetFileDescriptor getAssetDescriptor(String fileName) {
		if(null == obbResFile) { return null; }
		// Entries are looked up under an "assets/" prefix, so "bgm.mp3" resolves to
		// "assets/bgm.mp3" inside the zip.
		return obbResFile.getAssetFileDescriptor("assets/" + fileName);
	}

}
