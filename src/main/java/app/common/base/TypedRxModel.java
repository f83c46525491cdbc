package app.common.base;

/**
 * RX model
 *
 * @param <T>
 */
public interface TypedRxModel<T> extends RxModel {
}
