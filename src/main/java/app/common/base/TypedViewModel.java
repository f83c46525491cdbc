package app.common.base;

/**
 * model with view
 * @param <T>
 */
public interface TypedViewModel<T> extends ViewModel {
}
