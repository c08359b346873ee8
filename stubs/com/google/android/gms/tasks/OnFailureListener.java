// Stand-in for Google Play services' task on-failure listener.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
