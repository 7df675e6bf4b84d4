/*
 * Sends login and ad error reports to the cloud as AVObject records of class ErrorModel, each
 * holding the code, the result text, the type and this app's package name. The save is started
 * from a ThreadPool task and then runs through saveInBackground, so callers return at once and get
 * no result or error back.
 */
package com.quavatra.base.error;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ThreadPool;

public class ErrorServer {

    public interface IForumDataListener<T> {
        void onData(T data, AVException exception);
    }

    public static void saveLoginError(String type, int code, String result) {
        ErrorModel model = new ErrorModel();
        model.code = code;
        model.result = result;
        model.type = type;
        ThreadPool.execute(()->{
            AVObject object = new AVObject(ErrorModel.class.getSimpleName());
            object.put("code", model.code);
            object.put("result", model.result);
            object.put("type", model.type);
            object.put("package_name", CommonData.PACKAGENAME);
            object.saveInBackground();
        });

    }

    /**
     * Builds exactly the same record as saveLoginError, so login and ad errors are told apart only
     * by the type value passed in.
     */
    public static void saveAdError(String type, int code, String result) {
        ErrorModel model = new ErrorModel();
        model.code = code;
        model.result = result;
        model.type = type;
        ThreadPool.execute(()->{
            AVObject object = new AVObject(ErrorModel.class.getSimpleName());
            object.put("code", model.code);
            object.put("result", model.result);
            object.put("type", model.type);
            object.put("package_name", CommonData.PACKAGENAME);
            object.saveInBackground();
        });

    }
}
