/*
 * Walks the Bluetooth transfer as a user would, from scanning for the source phone to writing its
 * contacts into a chosen account. A PhonebookServer wired to a shadow Bluetooth socket serves the
 * phonebook and reports a size that may differ from the number of vCards it sends. The services
 * the screens start are taken from the application's queue and run on the test thread:
 * TransferService for the read and AddService for the write. Dialogs are answered by pressing
 * their buttons. WhileRunning injects a user step at the first event a running service posts,
 * which lets tests race cancels and new requests against work in progress.
 */
package com.rennetix.android.phonebook.transfer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.service.AddService;
import com.rennetix.android.phonebook.transfer.service.TransferService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import device.DeviceContactsProvider;
import device.PhonebookServer;
import events.AddProgressEvent;
import events.SourceDeviceEvent;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * Three contacts; the write tests expect exactly these three display names back.
     */
    private static final List<String> PHONEBOOK = List.of(vcard("Smith", "John", "0100"),
            vcard("Doe", "Jane", "0200"), vcard("Roe", "Richard", "0300"));

    private Application application;
    private BluetoothAdapter adapter;
    private ActivityController<ReadWriteActivity> transfer;

    /**
     * Builds a vCard 2.1 with a name, a formatted name, a mobile number and an email made from the
     * lower-cased first name.
     */
    private static String vcard(String last, String first, String phone) {
        return "BEGIN:VCARD\r\nVERSION:2.1\r\nN:" + last + ";" + first + ";;;\r\nFN:" + first + " " + last
                + "\r\nTEL;CELL:+1 555 " + phone + "\r\nEMAIL;INTERNET:" + first.toLowerCase() + "@example.com"
                + "\r\nEND:VCARD\r\n";
    }

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Every Bluetooth, account and contacts permission is granted up front; tests that need a
        // denial revoke one afterwards.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts");
        adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter starts on, so the list goes straight to scanning unless a test turns it off.
        shadowOf(adapter).setEnabled(true);
    }

    /** The services' buses outlive a test: the transfer screen leaves them. */
    @After
    public void tearDown() {
        if (transfer != null) {
            transfer.pause().stop();
        }
    }

    /**
     * The Bluetooth class decides which devices the list keeps: the phone and computer classes are
     * shown and the headset class is dropped.
     */
    private static BluetoothDevice device(String address, String name, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        return device;
    }

    private void broadcast(String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        if (device != null) {
            // Adds the device and its class as extras, as the system does for a found device; the
            // idle then runs the registered receivers before returning.
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_CLASS, device.getBluetoothClass());
        }
        application.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other phone, on a fresh socket, serving the vCards and reporting the size. */
    private void phone(BluetoothDevice device, List<String> vcards, int size) throws Exception {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                UUID.fromString("0000112f-0000-1000-8000-00805f9b34fb"));
        ShadowBluetoothSocket shadow = shadowOf(socket);
        // The size argument is what the phone reports, separate from the list: three vCards
        // reported as 4 make a mismatch.
        new PhonebookServer(socket, shadow.getOutputStreamSink(), shadow.getInputStreamFeeder(), vcards, size).start();
    }

    /** Runs the services the app started, as Android would, one after another. */
    private void runServices() {
        // Intents are dispatched by component class name, and any that is not for TransferService
        // runs as AddService; services started during a run are picked up by the same loop.
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(TransferService.class.getName())) {
                Robolectric.buildIntentService(TransferService.class, intent).create().handleIntent();
            } else {
                Robolectric.buildIntentService(AddService.class, intent).create().handleIntent();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shownDevices(Activity activity) {
        List<String> names = new ArrayList<>();
        // Gathers the names from both arcs and sorts them, so placement does not affect the
        // assertions.
        for (int layout : new int[] { R.id.arc_layout, R.id.arc_layout_external }) {
            ViewGroup arc = activity.findViewById(layout);
            for (int i = 0; i < arc.getChildCount(); i++) {
                names.add(((TextView) arc.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
            }
        }
        Collections.sort(names);
        return names;
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /**
     * Clicks a button of the latest alert, then idles so the work its click handler posted runs.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A step of the user's, taken once while a service runs: when it names its device or first reports progress. */
    public static class WhileRunning {
        private final EventBus bus;
        private final Runnable step;

        WhileRunning(EventBus bus, Runnable step) {
            this.bus = bus;
            this.step = step;
            // Registers at once, so it must be built before the service it watches runs.
            bus.register(this);
        }

        @Subscribe
        public void onDevice(SourceDeviceEvent event) {
            // Unregistering before the step makes it fire once only, even if the step causes the
            // service to post more events.
            bus.unregister(this);
            step.run();
        }

        @Subscribe
        public void onProgress(AddProgressEvent event) {
            bus.unregister(this);
            step.run();
        }
    }

    /** Reads the phonebook, continues and picks the account: adding is asked for. */
    private ReadWriteActivity readAndChoose(String account) throws Exception {
        BluetoothDevice phone = device("00:11:22:33:44:01", "Pixel 8", BluetoothClass.Device.PHONE_SMART);
        phone(phone, PHONEBOOK, 3);
        ReadWriteActivity activity = openTransfer(phone);
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive press answers the read-finished alert, which starts the account chooser;
        // the answer names a Google account.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        return activity;
    }

    private ReadWriteActivity openTransfer(BluetoothDevice device) {
        // createIntent puts the device into the intent, setup brings the screen up, and
        // runServices then performs the read the screen started.
        transfer = Robolectric.buildActivity(ReadWriteActivity.class,
                ReadWriteActivity.createIntent(application, device)).setup();
        runServices();
        return transfer.get();
    }

    @Test
    public void scanShowsPhonesAndComputersDropsTheMissingAndOpensTheTransfer() {
        BluetoothDevice phone = device("00:11:22:33:44:01", "Anna's Pixel", BluetoothClass.Device.PHONE_SMART);
        BluetoothDevice laptop = device("00:11:22:33:44:02", "Living Room Laptop",
                BluetoothClass.Device.COMPUTER_LAPTOP);
        BluetoothDevice headset = device("00:11:22:33:44:03", "Headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        SelectSourceActivity activity = Robolectric.buildActivity(SelectSourceActivity.class).setup().get();
        // Opening the list starts discovery at once.
        assertTrue(adapter.isDiscovering());

        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        assertTrue(activity.isLoading());
        broadcast(BluetoothDevice.ACTION_FOUND, phone);
        broadcast(BluetoothDevice.ACTION_FOUND, laptop);
        broadcast(BluetoothDevice.ACTION_FOUND, headset);
        // The headset is left out, and the laptop's long name is cut with an ellipsis while the
        // phone's is shown whole.
        assertEquals(List.of("Anna's Pixel", "Living Roo..."), shownDevices(activity));
        // The device list fills the screen down to the (empty) ad banner.
        assertTrue(activity.findViewById(R.id.menu_layout).getHeight() > 0);

        // The scan ends and the list restarts it; the indicator stays while scans follow, and goes 250 ms after
        // the last. The laptop, not found again, is dropped.
        adapter.cancelDiscovery();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        // A finished scan makes the list start discovery again at once.
        assertTrue(adapter.isDiscovering());
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        broadcast(BluetoothDevice.ACTION_FOUND, phone);
        assertTrue(activity.isLoading());
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        // The loading indicator clears only after 250 ms pass with no new scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(activity.isLoading());
        // Devices not found again in the latest round are removed, so only the phone remains.
        assertEquals(List.of("Anna's Pixel"), shownDevices(activity));

        ViewGroup arc = activity.findViewById(R.id.arc_layout);
        // The phone sits first in the inner arc; its button opens the transfer.
        arc.getChildAt(0).findViewById(R.id.device_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadWriteActivity.class.getName(), started.getComponent().getClassName());
        // The same device object reaches the transfer screen under the KEY_SOURCE_DEVICE extra.
        assertSame(phone, started.getParcelableExtra("KEY_SOURCE_DEVICE"));
    }

    @Test
    public void scanRestartsOnAndroid11WhereTheScanPermissionDoesNotExist() {
        Robolectric.buildActivity(SelectSourceActivity.class).setup();
        // Discovery is cancelled first, so isDiscovering can be true afterwards only if the
        // finished broadcast restarted it.
        adapter.cancelDiscovery();
        // Android 11 has no scan permission, and checking it reads as denied.
        shadowOf(application).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // The real level is saved so finally can put it back.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 30 (R) by reflection for this one broadcast and restored in
        // finally, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void interruptedBluetoothPermissionRequestClosesTheList() {
        shadowOf(application).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // With the scan permission denied, the list asks for it on start, and that request is the
        // next activity started for result.
        SelectSourceActivity activity = Robolectric.buildActivity(SelectSourceActivity.class).setup().get();
        // An interrupted request comes back with no results.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // A cancelled result with no data must close the list.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        shadowOf(adapter).setEnabled(false);
        Robolectric.buildActivity(SelectSourceActivity.class).setup();
        // A disabled adapter brings up the bth_off alert, and its positive button turns the
        // adapter on.
        assertEquals(application.getString(R.string.bth_off), title(ShadowAlertDialog.getLatestAlertDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(adapter.isEnabled());

        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void phonebookIsReadAndWrittenIntoTheChosenAccount() throws Exception {
        BluetoothDevice phone = device("00:11:22:33:44:01", "Pixel 8", BluetoothClass.Device.PHONE_SMART);
        phone(phone, PHONEBOOK, 3);
        ReadWriteActivity activity = openTransfer(phone);
        // The read runs inside openTransfer, so the read-finished alert is already up.
        assertEquals(application.getString(R.string.read_finished), title(ShadowAlertDialog.getLatestAlertDialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        // Adding has been asked for: back asks before leaving.
        activity.onBackPressed();
        assertEquals(application.getString(R.string.title_dialog_add_exit_warning),
                title(ShadowAlertDialog.getLatestAlertDialog()));
        // Choosing to stay keeps the screen open while the add is still pending.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // The queued add runs only now, writing the three contacts into the chosen account.
        runServices();
        assertEquals(List.of("Jane Doe", "John Smith", "Richard Roe"), names("me@example.com"));
        assertEquals(application.getString(R.string.transfer_done), title(ShadowAlertDialog.getLatestAlertDialog()));
        // Once the transfer is done, back leaves at once and returns to the device list.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(SelectSourceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsDeniedForGoodLeadThroughSettingsToTheAccountChooser() throws Exception {
        // Contacts are denied before the transfer opens, so continuing after the read must request
        // them.
        shadowOf(application).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        BluetoothDevice phone = device("00:11:22:33:44:01", "Pixel 8", BluetoothClass.Device.PHONE_SMART);
        phone(phone, PHONEBOOK, 3);
        ReadWriteActivity activity = openTransfer(phone);
        press(DialogInterface.BUTTON_POSITIVE);
        // The denial comes back at once, with only the accounts permission granted.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {
                                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                                PackageManager.PERMISSION_DENIED }));
        // The result intent pairs each requested permission with a grant code by position; with
        // contacts denied, the screen shows the access-denied alert.
        assertEquals(application.getString(R.string.accessDenied), title(ShadowAlertDialog.getLatestAlertDialog()));

        // OK opens the settings screen; the user grants there and comes back.
        press(DialogInterface.BUTTON_POSITIVE);
        // OK starts the settings screen for result; the test grants the contacts permissions there
        // and returns cancelled, as leaving settings does.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Coming back with the permissions granted, the screen starts the next activity for
        // result, under request code 10003.
        assertEquals(10003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void leavingWhileAddingStopsTheWrite() throws Exception {
        readAndChoose("me@example.com");
        shadowOf(application).getNextStartedService(); // the read service's clear
        // The add is built from the next intent but not yet run, so the step below can act while
        // it runs.
        IntentServiceController<AddService> add = Robolectric.buildIntentService(AddService.class,
                shadowOf(application).getNextStartedService()).create();
        // The device list comes back and cancels the add.
        new WhileRunning(AddService.getEventBus(), () -> {
            AddService.cancelAdd(application);
            // cancelAdd only starts a service intent; handing it to onStartCommand with start id 2
            // delivers it while the first intent is still being handled.
            add.get().onStartCommand(shadowOf(application).getNextStartedService(), 0, 2);
        });
        add.handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // After the cancel, the account must stay empty and no transfer-done alert may show.
        assertEquals(List.of(), names("me@example.com"));
        assertNotEquals(application.getString(R.string.transfer_done), title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aSecondAddAskedForWhileOneRunsIsWrittenToo() throws Exception {
        readAndChoose("me@example.com");
        // At the running add's first event, a second add for another account is requested, and
        // runServices picks up its intent after the first.
        new WhileRunning(AddService.getEventBus(), () -> AddService.startAdd(application,
                new Account("you@example.com", "com.google"), new ArrayList<>(PHONEBOOK), null));
        runServices();
        // The second account gets all three contacts as well.
        assertEquals(List.of("Jane Doe", "John Smith", "Richard Roe"), names("you@example.com"));
    }

    @Test
    public void clearWhileReadingStopsTheServiceWithTheNewestId() {
        BluetoothDevice phone = device("00:11:22:33:44:01", "Pixel 8", BluetoothClass.Device.PHONE_SMART);
        transfer = Robolectric.buildActivity(ReadWriteActivity.class, ReadWriteActivity.createIntent(application, phone))
                .setup();
        IntentServiceController<TransferService> service = Robolectric.buildIntentService(TransferService.class,
                shadowOf(application).getNextStartedService()).create();
        // The device list comes back while the read runs and clears it.
        new WhileRunning(TransferService.getBus(), () -> {
            // stop only starts a service intent, which is handed to the running service with start
            // id 2 while the read is still being handled.
            TransferService.stop(application);
            service.get().onStartCommand(shadowOf(application).getNextStartedService(), 0, 2);
        });
        service.handleIntent();
        // onStartCommand queues its intent on the service's own looper, kept in IntentService's
        // mServiceLooper field, so that looper is idled rather than the main one.
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        // The service must stop itself with 2, the newest start id; stopSelf with an older id
        // would not stop it while a newer start is pending.
        assertEquals(2, shadowOf(service.get()).getStopSelfId());
    }

    @Test
    public void turningThePhoneAfterAReadStartsNoSecondRead() throws Exception {
        BluetoothDevice phone = device("00:11:22:33:44:01", "Pixel 8", BluetoothClass.Device.PHONE_SMART);
        phone(phone, PHONEBOOK, 3);
        openTransfer(phone);
        // Recreating the screen, as rotating the phone does, must not start the read again.
        transfer.recreate();
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void emptyOrMismatchedPhonebookOffersRetryThatReadsAgain() throws Exception {
        BluetoothDevice phone = device("00:11:22:33:44:01", "Pixel 8", BluetoothClass.Device.PHONE_SMART);
        // An empty phonebook reported as size 0 gives the read-error alert with the no-contacts
        // message.
        phone(phone, List.of(), 0);
        openTransfer(phone);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(application.getString(R.string.read_error), title(retry));
        assertEquals(application.getString(R.string.retry_message_no_contacts),
                shadowOf(retry).getMessage().toString());

        // Three vCards reported as four: retry reads again, and the mismatch keeps the same alert
        // open, now with the general retry message.
        phone(phone, PHONEBOOK, 4);
        press(DialogInterface.BUTTON_POSITIVE);
        runServices();
        assertTrue(retry.isShowing());
        assertEquals(application.getString(R.string.retry_message), shadowOf(retry).getMessage().toString());

        // Three served and three reported: the read finishes, and the sticky PhonebookEvent holds
        // three contacts.
        phone(phone, PHONEBOOK, 3);
        press(DialogInterface.BUTTON_POSITIVE);
        runServices();
        assertEquals(application.getString(R.string.read_finished), title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(3, TransferService.getBus().getStickyEvent(events.PhonebookEvent.class).getPhonebook().size());
    }

    /** Display names of the contacts in the account, sorted. */
    private List<String> names(String account) {
        List<String> names = new ArrayList<>();
        // The subquery names the provider's raw_contacts table and _id column directly, and fixes
        // the account type to Google accounts.
        Cursor cursor = application.getContentResolver().query(Data.CONTENT_URI,
                new String[] { StructuredName.DISPLAY_NAME },
                Data.MIMETYPE + " = ? AND raw_contact_id IN (SELECT _id FROM raw_contacts WHERE account_name = ?"
                        + " AND account_type = 'com.google')",
                new String[] { StructuredName.CONTENT_ITEM_TYPE, account }, null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        Collections.sort(names);
        return names;
    }
}
