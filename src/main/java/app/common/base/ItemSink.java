package app.common.base;

/**
 * Takes BaseFragment items one call at a time through pushFragment.
 */
public interface ItemSink {
    void pushFragment(BaseFragment item);
    void removeCurrentFragment();
}
