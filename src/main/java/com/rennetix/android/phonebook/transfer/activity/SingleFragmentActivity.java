package com.rennetix.android.phonebook.transfer.activity;

import android.os.Bundle;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import com.rennetix.android.phonebook.transfer.R;

/**
 * Activity that hosts a single fragment.
 */
public class SingleFragmentActivity extends PhonebookTransferActivity {

    /**
     * Creates the hosted fragment.
     * The default implementation returns a blank fragment.
     *
     * @return the hosted fragment
     */
    protected Fragment createFragment() {
        return new Fragment();
    }

    /**
     * The layout must contain R.id.container, where onCreate places the fragment.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    public void onBackPressed() {
        if (NavUtils.getParentActivityIntent(this) != null) {
            onSupportNavigateUp();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // If this is a new activity, add the content fragment. Otherwise, if the activity config changes or the activity resumes from being swapped
            // out of memory, the os will create a new instance of this container activity, including restoring the last fragment state.
            getSupportFragmentManager().beginTransaction().add(R.id.container, createFragment()).commit();
        }
    }
}
