package app.widget.callback;

import android.view.View;

/**
 * Callback that receives a view together with an offset value.
 */
public interface OffsetListener {

  /**
   * Called with the view and the offset value that applies to it.
   */
  void onScroll(View view, float offset);
}
