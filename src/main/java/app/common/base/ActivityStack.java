/*
 * Keeps one process-wide stack of activities in static fields, so every instance shares it. add
 * creates the stack on first use and pushes onto it. remove takes an activity out and then tells
 * the static listener.
 */
package app.common.base;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理 App 中的 Activity 栈
 */
public class ActivityStack {

    public static volatile Stack<Activity> activities;
    public static ActivityListener listener;

    public ActivityStack() {
    }

    public static final ActivityStack getInstance() {
        return ActivityStackHolder.getInstance();
    }

    public static class ActivityStackHolder {
        public static final ActivityStack instance = new ActivityStack();

        public static ActivityStack getInstance() {
            return instance;
        }
    }

    public interface ActivityListener {
        void onActivityRemoved(Activity activity);
    }


    /**
     * 添加当前 activity 到集合中
     *
     * @param activity
     */
    public void add(Activity activity) {
        // The stack exists only after the first add, so remove has to check for null before
        // touching it.
        if (activities == null) {
            activities = new Stack<>();
        }

        activities.add(activity);
    }

    public void remove(Activity activity) {
        if (activities != null && activities.size() > 0) {
            activities.remove(activity);
            // The listener runs only when the stack was non-empty, even if this activity was not
            // in it.
            ActivityListener listener = ActivityStack.listener;
            if (listener != null) {
                listener.onActivityRemoved(activity);
            }
        }
    }
}
