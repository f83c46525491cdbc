/*
 * Tests FooterListAdapter inside a real RecyclerView. list attaches the adapter to a view made in
 * a fresh activity and adds two items. layout forces a measure and layout pass at 480 by 800.
 * adapter gives a minimal subclass that shows each String in a TextView. One test replaces a row's
 * item and reads the redrawn view; the other inserts above a bound row and checks what a tap on
 * that row reports.
 */
package app.list.footer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FooterListAdapterTest {
  private final List<String> events = new ArrayList<>();

  private RecyclerView list(FooterListAdapter<String, TextView> adapter) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    RecyclerView list = new RecyclerView(activity);
    list.setLayoutManager(new LinearLayoutManager(activity));
    list.setAdapter(adapter);
    adapter.add("a");
    adapter.add("b");
    layout(list);
    return list;
  }

  /**
   * The RecyclerView is never added to a window, so rows are bound or rebound only when this
   * explicit measure and layout runs.
   */
  private static void layout(RecyclerView list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
  }

  private static FooterListAdapter<String, TextView> adapter() {
    return new FooterListAdapter<String, TextView>() {
      @Override
      public void bindItemView(TextView view, String item, int position) {
        view.setText(item);
      }

      @Override
      public TextView createItemView(ViewGroup parent, int viewType) {
        return new TextView(parent.getContext());
      }
    };
  }

  @Test
  public void replacingAnItemRedrawsItsRow() {
    FooterListAdapter<String, TextView> adapter = adapter();
    RecyclerView list = list(adapter);
    adapter.set(1, "z");
    layout(list);
    assertEquals("z", ((TextView) list.getChildAt(1)).getText().toString());
  }

  @Test
  public void aTapAfterAnInsertAboveReportsTheRowsCurrentItem() {
    FooterListAdapter<String, TextView> adapter = adapter();
    adapter.setItemClickListener((view, item, position) -> events.add(item + "@" + position));
    RecyclerView list = list(adapter);
    // The view bound to a is kept and clicked after the insert, when its row has moved to position
    // 1.
    View rowA = list.getChildAt(0);
    adapter.add(0, "new");
    layout(list);
    rowA.performClick();
    // a@1 shows the click reports the row's current item and position, not the position it had
    // when bound.
    assertEquals("[a@1]", events.toString());
  }
}
