/*
 * Wraps the main thread's internal ActivityThread handler so that exceptions thrown while it
 * handles framework messages are logged and reported instead of propagating. installHook finds
 * that handler by reflection and sets its callback to a HookCallback, which runs the handler's own
 * handleMessage inside a try block.
 */
package app.util.hook;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityThreadHook {

	public static void installHook(ErrorListener errorListener) {
		try {
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Class<?> hClass = Class.forName("android.app.ActivityThread$H");


			Field mHField = activityThreadClass.getDeclaredField("mH");
			mHField.setAccessible(true);
			// currentActivityThread is static, so it is invoked with a null receiver. If it
			// returns null, reading the instance field throws, and the hook is skipped with a log
			// entry.
			Object mH = mHField.get(activityThreadClass.getDeclaredMethod("currentActivityThread").invoke(null));

			Field mCallbackField = Handler.class.getDeclaredField("mCallback");
			Method mHandleMessageMethod = hClass.getMethod("handleMessage", Message.class);

			mCallbackField.setAccessible(true);
			// Overwrites any callback already set on the handler.
			mCallbackField.set(mH, new HookCallback(mH, mHandleMessageMethod, errorListener));
		} catch (Throwable throwable) {
			Log.e("IActivityThreadHook", " hookActivityThread err : " + throwable);
		}
	}


	public static class HookCallback implements Handler.Callback {

		@Nullable public Object target;
		@Nullable public Method  hookMethod;
		public ErrorListener errorListener;

		public HookCallback(@Nullable Object target,
							@Nullable Method hookMethod,
							ErrorListener errorListener) {
			this.target = target;
			this.hookMethod = hookMethod;
			this.errorListener = errorListener;
		}


		/**
		 * Returns true so that Handler.dispatchMessage does not call handleMessage a second time.
		 * An exception thrown by the wrapped handler arrives wrapped in InvocationTargetException.
		 */
		@Override
		public boolean handleMessage(@NonNull Message message) {
			try {
				hookMethod.invoke(target, message);
			} catch (Throwable throwable) {
				if(errorListener != null){
					errorListener.onError(throwable);
				}
				Log.e("IActivityThreadHook", " MyCallBack err : " + throwable);
			}
			return true;
		}
	}

	public interface ErrorListener{
		void onError(Throwable throwable);
	}
}
