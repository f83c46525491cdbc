package app.common.base;

/**
 * Takes BaseFragment items one call at a time through accept.
 */
public interface ItemSink {
    void accept(BaseFragment item);
    void clear();
}
