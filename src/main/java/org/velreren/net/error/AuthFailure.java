/*
 * Network failure raised for authentication problems; it may carry an Intent that resolves it, and
 * then it reports a fixed credentials message instead of its own.
 */
package org.velreren.net.error;

import android.content.Intent;

import org.velreren.net.response.NetworkResponse;

/**
 * An error indicating that there was an authentication failure when performing a Request.
 */
public class AuthFailure extends NetworkFailure {
    private Intent mResolutionIntent;

    public AuthFailure() { }

    public AuthFailure(Intent intent) {
        // Only this constructor sets the intent; the others leave it null, so their message comes
        // from the superclass.
        mResolutionIntent = intent;
    }

    public AuthFailure(NetworkResponse response) {
        super(response);
    }

    public AuthFailure(String message) {
        super(message);
    }

    public AuthFailure(String message, Throwable reason) {
        super(message, reason);
    }    

    /**
     * Returns an intent that can be used to resolve this exception.  (Brings up the password prompt.)
     */
    public Intent getResolutionIntent() {
        return mResolutionIntent;
    }

    @Override
    public String getMessage() {
        if (mResolutionIntent != null) {
            return "User needs to (re)enter credentials.";
        }
        return super.getMessage();
    }
}
