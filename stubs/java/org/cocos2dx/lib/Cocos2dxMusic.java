/*
 * Stand-in for the cocos2d-x engine's music player (Java side): it only keeps the expansion archive that
 * its files are read from; nothing is played here.
 */
package org.cocos2dx.lib;

import com.android.vending.expansion.zipfile.ZipResourceFile;

public class Cocos2dxMusic {

    private static ZipResourceFile sZipResourceFile;

    public static void setZipResourceFile(ZipResourceFile zipResourceFile) {
        sZipResourceFile = zipResourceFile;
    }
}
