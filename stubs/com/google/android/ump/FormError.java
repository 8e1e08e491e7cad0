/* Stand-in for the UMP consent SDK, which is not available here: consent is never required and no form is ever available. */
package com.google.android.ump;

public class FormError {
    public FormError(int errorCode, String message) {
    }
}
