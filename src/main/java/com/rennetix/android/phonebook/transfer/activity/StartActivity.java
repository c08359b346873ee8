/*
 * Hosts the start fragment and, on every creation, makes sure the backup-check alarm is scheduled.
 * It looks for an existing broadcast PendingIntent built from the same intent with FLAG_NO_CREATE,
 * and calls CheckBackups.scheduleAlarm only when none exists. It also hides the action bar.
 */
package com.rennetix.android.phonebook.transfer.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.backup.StartFragment;

import com.rennetix.android.phonebook.transfer.PhonebookTransferApplication;
import com.rennetix.android.phonebook.transfer.receiver.CheckBackups;
import com.rennetix.android.phonebook.transfer.receiver.CheckBackupsAndroidO;

public class StartActivity extends SingleFragmentActivity implements
        StartFragment.OnFragmentInteractionListener  {

	@Override
	protected Fragment createFragment() {
		return StartFragment.newInstance();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check if alarm already launch or not! Parameters 'PendingIntent' and 'FLAG_NO_CREATE' describes to check alarm by PendingIntent Broadcast
		Intent alarmIntent = new Intent("com.rennetix.android.phonebook.transfer.START_ALARM");

		// On Android O and later the intent names CheckBackupsAndroidO explicitly. PendingIntent
		// matching includes the target class, so this changes which existing alarm the check below
		// will find.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			Log.i("CheckBackupsAndroidO", "CheckBackupsAndroidOImplicit");
			alarmIntent.setClass(this, CheckBackupsAndroidO.class);
		}


		// FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null result
		// means one with request code 0 and a matching intent already exists.
		boolean isAlreadyAlarmActive = (PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
		if(isAlreadyAlarmActive) {
			Log.i("StartActivity", "Alarm is already active");
		} else {
			Log.i("StartActivity", "Alarm is already inactive. Create!");
			CheckBackups.scheduleAlarm(this);
		}


		Log.i("MainActivity", "lang: " + PhonebookTransferApplication.getLanguageCode());
		getSupportActionBar().hide();
	}	
}
