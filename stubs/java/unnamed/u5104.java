/*
 * Stand-in for hidden code of a protection tool that the old launch screen calls: a plain no-op
 * that decodes nothing.
 */
package unnamed;

import android.content.Context;

public class u5104 {

    public static void 三(Context context) {
    }
}
