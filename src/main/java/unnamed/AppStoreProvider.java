package unnamed;

import android.content.Context;

public final class AppStoreProvider {
    //single shared provider instance
    public static AppStoreProvider instance = new AppStoreProvider();
    public AppStore store = null;

    //get the store held by the shared provider
    public static AppStore getStore(Context context){
        return instance.getOrCreateStore(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one store.
     */
    public final synchronized AppStore getOrCreateStore(Context context){
        if (store == null) {
            // The application context lets the shared store outlive any activity. If it is null,
            // the given context is used instead.
            Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext()
                    : context;
            //create a new store if it doesn't exist
            store = new AppStore(appContext);
        }
        //return the store
        return store;
    }
}
