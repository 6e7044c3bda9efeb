/*
 * Stand-in for hidden code of a protection tool that the old launch screen calls: a plain no-op
 * that decodes nothing.
 */
package android.support.v4.net;

import android.content.Context;

public class MobileLinkQualityInfo {

    public static void iLLLLiiIIiIILLii(Context context) {
    }
}
