package app.common.base;

/**
 * model with view
 */
public interface ViewModel extends Model {
}
