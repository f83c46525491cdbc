/*
 * Callbacks a view owner implements to set up views, data and listeners.
 */
package app.common.base;

import android.os.Bundle;
import android.view.View;

public interface ViewLifecycle {
    void initViews(View view, Bundle savedInstanceState);
    void initData();
    void setListeners();
}
