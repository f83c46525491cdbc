/*
 * Reads the UserModel stored under the user_bean_key preference and returns its snid, or an empty
 * string when nothing is stored.
 */
package app.storage;

import com.pelrivik.android.base.common.UserModel;

import app.util.PrefsStore;

public class UserSession {
    public static String getUserSnid(){
        UserModel model = PrefsStore.getInstance().getObject("user_bean_key", UserModel.class);
        if(model != null){
            return model.snid;
        }else{
            return "";
        }
    }
}
