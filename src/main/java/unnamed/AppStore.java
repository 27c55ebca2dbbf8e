package unnamed;

import android.content.Context;

/**
 * The store that AppStoreProvider shares; it keeps the application context it was made with.
 */
public class AppStore {
    public final Context context;

    public AppStore(Context context) {
        this.context = context;
    }
}
