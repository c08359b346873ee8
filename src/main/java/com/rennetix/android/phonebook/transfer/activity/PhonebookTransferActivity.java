/*
 * Gives subclasses the layout from getLayoutResId() and an overlay progress bar that
 * showProgress() toggles, with isLoading() reporting the last toggle.
 */
package com.rennetix.android.phonebook.transfer.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every activity: sets the layout the subclass names and shows a progress indicator on
 * request.
 */
public abstract class PhonebookTransferActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private boolean loading;

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist first, so that the progress bar added next sits on top of
        // it.
        setContentView(getLayoutResId());

        progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        // Added to the content frame with top-end gravity, so it floats in that corner over the
        // layout without moving it.
        addContentView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * The screens that set a mode (10457 device list, 10456 backup) show the action bar.
     */
    public void setToolbarMode(int mode) {
        getSupportActionBar().show();
    }

    public boolean isLoading() {
        return loading;
    }

    public void showProgress(boolean show) {
        // Call only after onCreate(), which creates the bar; the flag and the visibility always
        // change together.
        loading = show;
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
