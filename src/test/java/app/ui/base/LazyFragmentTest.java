/*
 * Hosts a minimal LazyFragment subclass in an activity and checks that a visible hint set before
 * attachment leads to exactly one lazy load once the fragment is created. Page counts onLazyLoad
 * calls and leaves every other hook empty.
 */
package app.ui.base;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import app.common.base.BaseFragment;
import app.common.base.ItemSink;
import app.common.base.LayoutIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LazyFragmentTest {
  /**
   * Implements ItemSink with empty methods so it can host the fragment.
   */
  public static class Host extends FragmentActivity implements ItemSink {
    @Override public void pushFragment(BaseFragment item) {}
    @Override public void removeCurrentFragment() {}
  }

  public static class Page extends LazyFragment {
    int loads;
    @Override public int getLayoutId() { return LayoutIds.layout_footer_media; }
    @Override public void initViews(View view, Bundle savedInstanceState) {}
    @Override public void initData() {}
    @Override public void setListeners() {}
    @Override public void onLazyLoad() { loads++; }
  }

  @Test
  public void aPageMarkedVisibleBeforeItIsCreatedLoadsOnCreation() {
    Page page = new Page();
    page.setUserVisibleHint(true);
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    // commitNow runs the transaction synchronously, so the fragment's view exists before loads is
    // read.
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    assertEquals(1, page.loads);
  }
}
