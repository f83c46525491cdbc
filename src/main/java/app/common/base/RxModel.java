package app.common.base;

import h.u.a.c;

/**
 * RX model
 */
public interface RxModel extends Model {
    <T> c<T> createObservable();
}
