/*
 * Holds one shared application context; only the first init call with a non-null context sets it.
 */
package unnamed;

import android.content.Context;

public final class AppContextHolder {
    public static Context appContext;
    public static synchronized void init(Context context) {
        if ((appContext == null) && (context != null)) {
            appContext = context.getApplicationContext();
        }
    }
}
