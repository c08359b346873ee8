/*
 * Drives the Drive backup screen end to end. The setup is a DriveServer whose URL is stored as the
 * app's Drive root, a registered contacts provider seeded with two contacts outside any account,
 * and a Google account in the account manager. Each test opens the screen and answers its sign-in
 * request itself. After every click it runs the DriveService intents the screen started, one by
 * one on the test thread, and idles the main looper so bus events reach the screen. Results are
 * read from the server's stored files, from which views are shown and from the contacts provider.
 */
package com.rennetix.android.phonebook.transfer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.TextView;

import com.rennetix.android.phonebook.transfer.PhonebookTransferApplication;
import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.service.DriveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import contacts.ContactVcardImporter;
import device.DeviceContactsProvider;
import drive.DriveServer;
import restore.RestoreDoneEvent;

/** The backup screen as a user goes, against the Drive stand-in; the test plays Android's part. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

    private static final String JOHN = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Smith;John;;;\r\nFN:John Smith\r\n"
            + "TEL;TYPE=CELL:+1 555 0100\r\nEND:VCARD\r\n";
    private static final String JANE = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;;\r\nFN:Jane Doe\r\n"
            + "TEL;TYPE=CELL:+1 555 0200\r\nEND:VCARD\r\n";
    private static final Account ME = new Account("me@example.com", "com.google");

    private PhonebookTransferApplication app;
    private DriveServer server;
    private ActivityController<DriveBackupActivity> controller;
    private DriveBackupActivity activity;

    @Before
    public void setUp() throws Exception {
        // Registers the provider under the contacts authority, so the app's contact reads and
        // writes go to it.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts");
        app = (PhonebookTransferApplication) RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(ME);
        server = new DriveServer();
        app.getSharedPreferences(PhonebookTransferApplication.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(PhonebookTransferApplication.DRIVE_ROOT_URL, server.url()).commit();
        // The bus is static and outlives a test, so sticky events left by an earlier test are
        // dropped before the screen subscribes.
        DriveService.getBus().removeAllStickyEvents();
        // A null account imports the two contacts outside any account; these are what an upload
        // sends.
        ContactVcardImporter local = new ContactVcardImporter(app, null);
        local.importVcard(JOHN);
        local.importVcard(JANE);
    }

    @After
    public void tearDown() {
        // Only the screen last assigned to controller is taken down here.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Opens the screen and answers the sign-in request: with the account, or with none (a failed sign-in). */
    private void open(String accountName) {
        controller = Robolectric.buildActivity(DriveBackupActivity.class).setup();
        activity = controller.get();
        // The sign-in request is the first activity the screen started for result; the answer
        // carries only the account name extra.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName));
        runServices();
    }

    /** Runs the started DriveService intents as Android would, then the main thread's events. */
    private void runServices() {
        Intent intent;
        // Services started while one is running join the queue and run in the same loop, which
        // ends when none is left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(DriveService.class, intent).create().handleIntent();
        }
        // Events posted to the main thread are delivered only when its looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        runServices();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    private String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when the latest dialog has been dismissed, so a closed alert never matches a title.
        return dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
    }

    @Test
    public void signInFindsNoBackupAndOffersUpload() {
        open("me@example.com");
        // With no file on the server, the upload button shows while the full-backup panel and the
        // wait indicator stay hidden.
        assertTrue(shown(R.id.upload_phonebook));
        assertFalse(shown(R.id.r_full));
        assertFalse(shown(R.id.r_wait_drive));
    }

    @Test
    public void cancelledSignInOffersConnectInsteadOfAskingAgain() {
        controller = Robolectric.buildActivity(DriveBackupActivity.class).setup();
        activity = controller.get();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // Pausing and resuming after a cancel must not raise a second sign-in request.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(shown(R.id.connect_drive));
    }

    @Test
    public void uploadSendsTheContactsAsOneFileAndShowsTheBackup() {
        open("me@example.com");
        click(R.id.upload_phonebook);
        Map<String, String> files = server.files();
        assertEquals(1, files.size());
        String path = files.keySet().iterator().next();
        // The name holds a run of digits and then the contact count, 2 here, inside the app's
        // folder.
        assertTrue(path, path.matches("com\\.acmesoft\\.android\\.phonebook\\.transfer/phonebook_backup_acmesoft_\\d+_2\\.vcf"));
        String backup = files.get(path);
        assertTrue(backup, backup.contains("FN:John Smith") && backup.contains("FN:Jane Doe"));
        // Splitting on the header of two cards gives three parts: the empty text before the first
        // card, then one part per card.
        assertEquals(3, backup.split("BEGIN:VCARD").length);

        assertTrue(shown(R.id.r_full));
        assertEquals("2", ((TextView) activity.findViewById(R.id.contacts_count)).getText().toString());
        // The digits are read back as epoch milliseconds and formatted in the default time zone;
        // the screen must show exactly that text.
        long time = Long.parseLong(path.replaceAll(".*acmesoft_(\\d+)_.*", "$1"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)),
                ((TextView) activity.findViewById(R.id.drive_full_date)).getText().toString());
    }

    @Test
    public void restoreReplacesTheAccountsContactsWithTheBackup() throws Exception {
        open("me@example.com");
        click(R.id.upload_phonebook);
        // A contact already in the signed-in account must be gone after the restore.
        new ContactVcardImporter(app, ME).importVcard("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Friend;Old;;;\r\nFN:Old Friend\r\nEND:VCARD\r\n");
        assertEquals(List.of("Old Friend"), names(ME));

        // After this click, the test waits up to 500 rounds of 10 ms, five seconds, for the sticky
        // RestoreDoneEvent, then idles so the screen receives it.
        click(R.id.restore_phonebook);
        // The download and the writing run on a thread of their own.
        for (int i = 0; i < 500 && DriveService.getBus().getStickyEvent(RestoreDoneEvent.class) == null; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Jane Doe", "John Smith"), names(ME));
        // The account now holds exactly the backup's two contacts, and the contacts outside any
        // account are untouched.
        assertEquals(List.of("Jane Doe", "John Smith"), names(null));
        assertTrue(shown(R.id.restore_phonebook));
    }

    @Test
    public void deleteRemovesTheBackupAndOffersUploadAgain() {
        open("me@example.com");
        click(R.id.upload_phonebook);
        click(R.id.delete_drive);
        // Delete must empty the server, not only hide the backup, and the screen must go back to
        // offering an upload.
        assertEquals(Map.of(), server.files());
        assertTrue(shown(R.id.upload_phonebook));
        assertFalse(shown(R.id.r_full));
    }

    @Test
    public void failedSignInAndRefusedUploadShowTheirAlerts() {
        open(null);
        // A null account name yields the connection error alert, and its OK leaves the screen
        // offering to connect.
        assertEquals(app.getString(R.string.driveconnectionerror), latestDialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.connect_drive));
        // This screen is taken down here because the next open replaces controller, and tearDown
        // ends only the last one.
        controller.pause().stop().destroy();

        open("me@example.com");
        // With this refusal message, the screen must show the access-denied alert and offer the
        // upload again.
        server.refuseUploads("Permission Denial: the app may not write here");
        click(R.id.upload_phonebook);
        assertEquals(app.getString(R.string.accessDenied), latestDialogTitle());
        assertTrue(shown(R.id.upload_phonebook));
    }

    @Test
    public void failedUpdateOffersUploadAgain() {
        open("me@example.com");
        click(R.id.upload_phonebook);
        // A refused update of an existing backup must leave the screen offering a fresh upload,
        // with the uploading view hidden.
        server.refuseUploads("The user's Drive storage quota has been exceeded");
        click(R.id.update_phonebook);
        assertTrue(shown(R.id.upload_phonebook));
        assertFalse(shown(R.id.uploading_drive));
    }

    /** The names of the raw contacts in the account (outside any account when null), sorted. */
    private List<String> names(Account account) {
        ContentResolver resolver = app.getContentResolver();
        List<String> names = new ArrayList<>();
        // Raw contacts are picked by account name and type, or by a null account name; each one's
        // structured-name rows then give DATA1, the display name.
        Cursor raw = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                account == null ? RawContacts.ACCOUNT_NAME + " IS NULL"
                        : RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ?",
                account == null ? null : new String[]{account.name, account.type}, null);
        while (raw.moveToNext()) {
            Cursor data = resolver.query(Data.CONTENT_URI, new String[]{Data.DATA1},
                    Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                    new String[]{raw.getString(0), StructuredName.CONTENT_ITEM_TYPE}, null);
            while (data.moveToNext()) {
                names.add(data.getString(0));
            }
            data.close();
        }
        raw.close();
        Collections.sort(names);
        return names;
    }
}
