package app.common.base;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * RX model
 */
public interface RxModel extends Model {
    <T> LifecycleTransformer<T> createObservable();
}
