/*
 * Stores and reads back a guest account: the ID goes into a file named "guest" under the game's
 * directory on external storage, while the ID and token together go into a private file in the
 * app's files directory. creatGustFile writes both files, getGuestIsExist and getLocalGuest look
 * only at the external file, and getLocalGuestToken reads only the private one.
 */
package com.weldavel.game321sdk.util;

import android.content.Context;

import com.weldavel.game321sdk.manager.PermissionManager;
import com.weldavel.game321sdk.tools.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;

public class GuestUtil {
    public static final String TAG="GuestUtil";

    /**
     * 创建游客帐号文件：外部存储上的文件只存 ID；ID 与 Token 以\n隔开，存在应用私有目录的同名文件中
     * @param context
     * @param id
     * @param token
     */
    public static void creatGustFile(Context context, String id, String token){
       if (PermissionManager.isConformPermission(context)){
           LogUtil.d("Guest", "没有写入权限，写入游客帐号信息失败");
           return;
       }

        // Both the directory and the file must be created before anything is written; if either
        // comes back null the method returns and the private ID/token file is not updated either.
        File gameFile = Util.createDirOnSDCard(Util.getGamePath(context));
        if (gameFile == null) {
            return;
        }

        File file = Util.createFileOnSDCard("guest", Util.getGamePath(context));
        if (file == null) {
            return;
        }

        Util.getIMEI(context);
        Util.writeFileSdcard(file.getAbsolutePath(), id);
        // The private file holds the ID, a newline, then the token, e.g. id "123" and token "abc"
        // give "123\nabc"; getLocalGuestToken skips the first line to return "abc".
        Util.writeFileSdcard(new File(context.getFilesDir(), Util.FILE_NAME).getAbsolutePath(), id + "\n" + token);
    }

    /**
     * 判断游客帐号文件是否存在
     * @param context
     * @return 是 true,否 false
     */
    public static boolean getGuestIsExist(Context context){
       return Util.getFileIsExist(Util.SD_ROOT_PATH + "/" + Util.getGamePath(context) + "/" + "guest");
    }

    /**
     * 读取文件中保存的游客帐号，默认\n前面为游客帐号
     * @param context
     * @return 游客帐号
     * @throws IOException
     */
    public static String getLocalGuest(Context context) throws IOException {
        // Stays null when the file is absent, is a directory, or is empty, since readLine returns
        // null at end of stream.
        String guestId = null;
        String file = Util.SD_ROOT_PATH + "/" + Util.getGamePath(context) + "/" + "guest";
        File gameFile = new File(file);
        if (gameFile.exists() && !gameFile.isDirectory()) {
            InputStream fis = new FileInputStream(gameFile);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            try {
                guestId = br.readLine();
                LogUtil.d(TAG, "guestID:" + guestId);
            } finally {
                // Closing the underlying stream releases the file; the reader wrappers around it
                // hold no other resource.
                fis.close();
            }
        }
        return guestId;
    }
    /**
     * Reads the second line of the private file written by creatGustFile; returns null when the
     * file is missing or has fewer than two lines, e.g. a file holding only an ID.
     */
    public static String getLocalGuestToken(Context context) throws IOException {
        String token = null;
        File gameFile = new File(context.getFilesDir(), Util.FILE_NAME);
        if (gameFile.exists() && !gameFile.isDirectory()) {
            Scanner scanner = new Scanner(gameFile);
            if (scanner.hasNextLine()){
                scanner.nextLine();
                if (scanner.hasNextLine()) {
                    token = scanner.nextLine();
                }
            }
            scanner.close();

        }
        return token;
    }
}
