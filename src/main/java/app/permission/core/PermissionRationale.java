/*
 * A single-method callback that the rationale step calls to resume the request.
 */
package app.permission.core;

/**
 * Handed to a rationale callback; proceed() goes on with the pending permission request.
 */
public interface PermissionRationale {

    void proceed();
}
