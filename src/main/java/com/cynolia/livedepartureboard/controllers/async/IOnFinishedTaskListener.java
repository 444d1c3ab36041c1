/*
 * Callback for tasks reporting either result values or their failure.
 */
package com.cynolia.livedepartureboard.controllers.async;

public interface IOnFinishedTaskListener {
    void onFinished( Object... params );

    void onFailed( Exception error );
}
