/* Stand-in for the old common library's app wall (a "more apps" promotion service), which is not available here: init does nothing, no wall is ever shown. */
package com.cyvelor.common.appwall;

import android.app.Activity;

public class AppWall {
    public static void init(Activity activity) {
    }
}
