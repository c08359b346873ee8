// Stand-in for the User Messaging Platform's FormError. Nothing fails here, so none is made.
package com.google.android.ump;

/**
 * Lacks getErrorCode and getMessage, which the real class has.
 */
public class FormError {
}
