package app.common.base;

/**
 * base data model
 */
public interface Model<T> {
}
