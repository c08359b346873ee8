/*
 * Adds nothing; scheduleAlarm names it as its explicit target from Android O.
 */
package com.rennetix.android.phonebook.transfer.receiver;

public class CheckBackupsAndroidO extends CheckBackups {
}
