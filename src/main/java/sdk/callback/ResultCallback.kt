/*
 * Callback for an operation that ends in success, cancellation or a Facebook error.
 */
package sdk.callback

import com.facebook.FacebookException

interface ResultCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
