/*
 * Checks small helpers of the app and its bundled libraries one rule at a time: the waiting
 * future, the per-install id, the permission checks, log tag cutting, the Bluetooth restart, value
 * equality of heartbeat results, request queuing in a batch and the checked state of an accounts
 * layout. Where a rule lives in private state, the test reaches it through reflection on fields
 * named as strings, so renaming those fields breaks these tests.
 */
package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;


import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.GenericUrl;
import com.rennetix.android.phonebook.transfer.widget.AccountsRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import batch.BatchCallback;
import batch.BatchRequest;
import heartbeat.HeartBeatResult;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void blockingFutureGivesValueFailureAndTimeout() throws Exception {
        BlockingFuture<String> future = new BlockingFuture<>();
        // A value alone does not finish the future; only complete() makes isDone true and lets
        // get() return it.
        future.setValue("done");
        assertFalse(future.isDone());
        future.complete();
        assertTrue(future.isDone());
        assertEquals("done", future.get());

        BlockingFuture<String> failing = new BlockingFuture<>();
        IllegalStateException cause = new IllegalStateException("boom");
        // Failing after a value wins over that value: get throws an ExecutionException wrapping
        // the very cause passed to fail.
        failing.setValue("ignored");
        failing.fail(cause);
        try {
            failing.get(1, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertSame(cause, e.getCause());
        }

        try {
            // A future that is never completed must time out rather than block, here after 10
            // milliseconds.
            new BlockingFuture<String>().get(10, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException expected) {
        }
    }

    @Test
    public void installationIdIsKeptPerInstall() throws Exception {
        String id = InstallationId.getInstallationId(app);
        assertEquals(id, InstallationId.getInstallationId(app));
        // The id is 36 characters long and identical across calls within one process.
        assertEquals(36, id.length());
        // A new process reads the id back from the file instead of making a new one.
        Field cached = InstallationId.class.getDeclaredField("installationId");
        // The static field is nulled through reflection, so the next call cannot answer from the
        // cache and must go to the INSTALLATION file in the app's files directory.
        cached.setAccessible(true);
        cached.set(null, null);
        assertEquals(id, InstallationId.getInstallationId(app));
        // Cleared app data gives a new id.
        assertTrue(new File(app.getFilesDir(), "INSTALLATION").delete());
        cached.set(null, null);
        assertNotEquals(id, InstallationId.getInstallationId(app));
    }

    @Test
    public void permissionChecksNeedEveryPermission() {
        // Nothing is granted at first; the account check turns true only once GET_ACCOUNTS,
        // READ_CONTACTS and WRITE_CONTACTS are all granted.
        assertFalse(InstallationId.hasAccountPermissions(app));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        assertFalse(InstallationId.hasAccountPermissions(app));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        assertTrue(InstallationId.hasAccountPermissions(app));

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // The older pair alone passes only below Android 12 (S); with SCAN and CONNECT added, all
        // four are granted and the check passes at any level.
        assertEquals(Build.VERSION.SDK_INT < Build.VERSION_CODES.S, InstallationId.hasBluetoothPermissions(app));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        assertTrue(InstallationId.hasBluetoothPermissions(app));
    }

    @Test
    public void longLogTagsAreCut() {
        // Tags of up to 23 characters pass unchanged; longer ones are cut to 22, so the
        // 30-character tag keeps only its first 22.
        assertEquals("ShortTag", LogUtils.truncateTag("ShortTag"));
        assertEquals("12345678901234567890123", LogUtils.truncateTag("12345678901234567890123"));
        assertEquals("1234567890123456789012", LogUtils.truncateTag("123456789012345678901234567890"));
    }

    @Test
    public void bluetoothRestartEndsWithTheAdapterOn() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter(app);
        adapter.enable();
        // Starting from an enabled adapter, the restart must report success and leave the adapter
        // enabled.
        assertTrue(BluetoothUtils.restartBluetooth(app));
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void heartBeatResultsAreEqualByValue() {
        // b is built from a separate list with the same items, so equality and hash code must
        // compare lists by content; a different name or a shorter list makes the results unequal.
        List<String> dates = Arrays.asList("2026-01-01", "2026-01-02");
        HeartBeatResult a = HeartBeatResult.create("agent", dates);
        HeartBeatResult b = HeartBeatResult.create("agent", Arrays.asList("2026-01-01", "2026-01-02"));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, HeartBeatResult.create("other", dates));
        assertNotEquals(a, HeartBeatResult.create("agent", Arrays.asList("2026-01-01")));
    }

    @Test
    public void batchRequestQueuesEntriesInOrder() throws Exception {
        // The two GET requests are only built and queued; execute is never called, so nothing is
        // sent to the loopback address.
        NetHttpTransport transport = new NetHttpTransport();
        BatchRequest batch = new BatchRequest(transport, null);
        HttpRequest first = transport.createRequestFactory().buildGetRequest(new GenericUrl("http://127.0.0.1/a"));
        HttpRequest second = transport.createRequestFactory().buildGetRequest(new GenericUrl("http://127.0.0.1/b"));
        BatchCallback<String, String> callback = new BatchCallback<String, String>() {
        };
        // addRequest returns the batch itself, which is what lets calls be chained.
        assertSame(batch, batch.addRequest(first, String.class, String.class, callback)
                .addRequest(second, String.class, String.class, callback));
        // Queued entries are read from the callbacks list by reflection; each holds its request
        // and callback, in the order they were added.
        Field callbacks = BatchRequest.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        List<?> entries = (List<?>) callbacks.get(batch);
        assertEquals(2, entries.size());
        Field request = entries.get(0).getClass().getDeclaredField("request");
        request.setAccessible(true);
        assertSame(first, request.get(entries.get(0)));
        assertSame(second, request.get(entries.get(1)));
        Field entryCallback = entries.get(0).getClass().getDeclaredField("callback");
        entryCallback.setAccessible(true);
        assertSame(callback, entryCallback.get(entries.get(0)));
        try {
            // A null callback must be refused with a NullPointerException.
            batch.addRequest(first, String.class, String.class, null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void checkedLayoutShowsInItsDrawableState() {
        // The layout starts unchecked; toggle checks it, and state_checked must appear in the
        // drawable state and disappear again after setChecked(false).
        AccountsRelativeLayout layout = new AccountsRelativeLayout(app, null);
        assertFalse(contains(layout.getDrawableState(), android.R.attr.state_checked));
        layout.toggle();
        assertTrue(layout.isChecked());
        assertTrue(contains(layout.getDrawableState(), android.R.attr.state_checked));
        layout.setChecked(false);
        assertFalse(contains(layout.getDrawableState(), android.R.attr.state_checked));
    }

    /**
     * Linear search of a drawable state array for one attribute id.
     */
    private static boolean contains(int[] states, int state) {
        return Arrays.stream(states).anyMatch(s -> s == state);
    }
}
