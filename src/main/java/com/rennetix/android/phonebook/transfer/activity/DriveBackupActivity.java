/*
 * Hosts a single PhonebookBackupFragment: createFragment() returns a new instance each time the
 * host asks for one.
 */
package com.rennetix.android.phonebook.transfer.activity;

import androidx.fragment.app.Fragment;

import app.backup.PhonebookBackupFragment;

/**
 * The backup screen: signs in to Drive and checks, uploads, restores or deletes the backup.
 */
public class DriveBackupActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return PhonebookBackupFragment.newInstance();
    }
}
