// Stand-in for the Facebook SDK's FacebookException: only the members this app calls.
package com.facebook;

public class FacebookException extends RuntimeException {
}
