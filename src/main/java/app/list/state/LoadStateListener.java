/*
 * Declares callbacks for each stage of loading a list's items.
 */
package app.list.state;

public interface LoadStateListener {
	void onLoadingChanged(boolean itemsEmpty);

	void onLoadStart();

	void onLoadSuccess();

	void onLoadFailed();

	void onLoadMore();

	void onLoadComplete();
}
