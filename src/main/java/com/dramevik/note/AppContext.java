package com.dramevik.note;

import android.app.Activity;

import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.note.module.setting.SettingMainView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.ILoginListener;

/**
 * The application: fills the base library's statics, starts the image loader the adapters display
 * through and restores the category chosen last time.
 */
public class AppContext extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        DiaryCategoryManagerCenter.initAccount();
    }

    /**
     * Opens the app's own login dialog. The listener may be null.
     */
    @Override
    public void popLoginDialog(Activity activity, ILoginListener listener) {
        SettingMainView.popLoginDialog(activity, listener);
    }
}
