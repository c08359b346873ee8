/*
 * Runs DriveUtils' upload, check, delete and download calls against a DriveServer through the
 * application's own Drive client, and records each callback's outcome as a string in results.
 * setUp points the app's Drive root URL at the server, adds a Google account, connects Drive with
 * a sign-in built from that account's name and keeps the client it produces. Each test then
 * compares the ordered results, and often the server's stored files, with what the calls must
 * give. The assertions that follow each call rely on its callbacks having run before the call
 * returns.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.services.drive.Drive;
import com.rennetix.android.phonebook.transfer.PhonebookTransferApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drive.DriveServer;

/** DriveUtils' rules, against the Drive stand-in through the app's Drive client. */
@RunWith(RobolectricTestRunner.class)
public class DriveUtilsTest {

    private static final String JOHN = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:John Smith\r\nEND:VCARD\r\n";
    private static final String JANE = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Jane Doe\r\nEND:VCARD\r\n";

    private final List<String> results = new ArrayList<>();
    /**
     * Every failure lands in results as "error " plus the exception message, so tests compare
     * failures as plain strings.
     */
    private final DriveUtils.ErrorCallback onError = e -> results.add("error " + e.getMessage());
    private DriveServer server;
    private Drive drive;

    @Before
    public void setUp() throws Exception {
        PhonebookTransferApplication app = (PhonebookTransferApplication) RuntimeEnvironment.getApplication();
        server = new DriveServer();
        // commit writes the setting synchronously, so the URL is stored before connectDrive runs.
        app.getSharedPreferences(PhonebookTransferApplication.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(PhonebookTransferApplication.DRIVE_ROOT_URL, server.url()).commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        app.connectDrive(GoogleSignIn.getSignedInAccountFromIntent(
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com")).getResult());
        drive = app.getDriveService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Uploads the given vCards as one list; completion adds "uploaded true" or "uploaded false",
     * and progress reports are ignored.
     */
    private void upload(String... vcards) {
        DriveUtils.uploadBackup(drive, new ArrayList<>(List.of(vcards)), onError, new DriveUtils.BackupCallback() {
            @Override
            public void onProgress(String message, int progress) {
            }

            @Override
            public void onComplete(boolean success) {
                results.add("uploaded " + success);
            }
        });
    }

    @Test
    public void emptyListFailsBeforeAnyDriveCall() {
        // With the client nulled, the expected error shows the empty list is refused before the
        // client is touched.
        drive = null;
        upload();
        assertEquals(List.of("error Phonebook size == 0"), results);
    }

    @Test
    public void secondUploadReplacesTheFirstFile() {
        upload(JOHN, JANE);
        upload(JANE);
        assertEquals(List.of("uploaded true", "uploaded true"), results);
        Map<String, String> files = server.files();
        assertEquals(1, files.size());
        // Keys are folder/name; the name's last number follows the vCard count of the latest
        // upload (one here), and only that newer file remains.
        String path = files.keySet().iterator().next();
        assertTrue(path, path.startsWith("com.acmesoft.android.phonebook.transfer/phonebook_backup_acmesoft_"));
        assertTrue(path, path.endsWith("_1.vcf"));
        assertEquals(JANE, files.get(path));
    }

    @Test
    public void failedUploadKeepsTheOldBackup() {
        upload(JOHN);
        server.refuseUploads("Backend Error");
        upload(JANE);
        assertEquals("uploaded true", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("error "));
        // The refused upload must leave the first file in place: still one file, holding the first
        // vCard.
        assertEquals(List.of(JOHN), List.copyOf(server.files().values()));
    }

    @Test
    public void trashedBackupIsNotFound() {
        upload(JOHN);
        // Strips the folder part of the key to trash the file by its name; the second round
        // trashes the whole folder instead, and both must read as not found.
        server.trash(server.files().keySet().iterator().next().replaceFirst(".*/", ""));
        DriveUtils.checkBackup(drive, onError, (found, name) -> results.add("found " + found));
        upload(JANE);
        server.trash("com.acmesoft.android.phonebook.transfer");
        DriveUtils.checkBackup(drive, onError, (found, name) -> results.add("found " + found));
        assertEquals(List.of("uploaded true", "found false", "uploaded true", "found false"), results);
    }

    @Test
    public void missingBackupIsNotFound() {
        DriveUtils.deleteBackup(drive, onError, done -> results.add("deleted " + done));
        upload(JOHN);
        DriveUtils.deleteBackup(drive, onError, done -> results.add("deleted " + done));
        // The folder is left; the file in it is gone.
        DriveUtils.deleteBackup(drive, onError, done -> results.add("deleted " + done));
        DriveUtils.downloadBackup(drive, null, null, onError, null);
        DriveUtils.checkBackup(drive, onError, (found, name) -> results.add("found " + found + " " + name));
        // Trace: delete on an empty server fails with NOT FOUND; after an upload, one delete
        // succeeds and the next finds nothing, download fails the same way, and check reports not
        // found with a null name.
        assertEquals(List.of("error NOT FOUND", "uploaded true", "deleted true", "error NOT FOUND",
                "error NOT FOUND", "found false null"), results);
    }
}
