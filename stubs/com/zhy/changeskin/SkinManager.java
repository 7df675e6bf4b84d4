// Stand-in for the skin library (com.zhy.changeskin): no skin package is ever loaded, so views keep
// the app's own look and resources are read from the app itself.
package com.zhy.changeskin;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SkinManager {
    private static final SkinManager instance = new SkinManager();

    private final List<Activity> activities = new ArrayList<>();
    private final ResourceManager resourceManager = new ResourceManager();

    public static SkinManager getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** False: no skin package is loaded. */
    public boolean needChangeSkin() {
        return false;
    }

    /** Leaves the view as it is, as there is no skin to apply. */
    public void injectSkin(View view) {
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
