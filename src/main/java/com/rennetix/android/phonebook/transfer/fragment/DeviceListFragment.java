/*
 * Scans for nearby Bluetooth devices and shows each one as a button placed on one of two arcs
 * around a center button. onCreate builds the adapter reference, the action-to-handler map, the
 * intent filter and the shared State; onStart registers the handlers and the broadcast receiver,
 * then checks permissions and starts discovery, and onStop reverses this. Broadcasts are
 * dispatched by action to handlers that update State and call refreshDeviceList, which rebuilds
 * the device views and animates them out from the center. The host activity must implement both
 * listener interfaces and is told about device taps, requests to turn Bluetooth on, and scan start
 * and finish.
 */
package com.rennetix.android.phonebook.transfer.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.transfer.AnimationProperties;
import app.transfer.BluetoothUtils;
import app.transfer.EventPoster;
import app.transfer.InstallationId;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.rennetix.android.phonebook.transfer.PhonebookTransferApplication;
import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.activity.PhonebookTransferActivity;
import com.rennetix.android.phonebook.transfer.widget.ClipRevealFrame;
import com.ogaclejapan.arclayout.ArcLayout;
import com.wang.avi.AVLoadingIndicatorView;

import adapter.OtherAppsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DeviceListFragment extends Fragment {

    /**
     * Request code passed to requestPermissions so that onRequestPermissionsResult can tell this
     * request's result apart from others.
     */
    private static final int REQUEST_CODE_BLUETOOTH_PERMISSION = 10288;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Looked up by the receiver with the broadcast's action string; registerAction fills it
     * together with intentFilter, so every action in the filter has exactly one handler here.
     */
    private HashMap<String, ActionHandler> actionHandlers;
    /**
     * Starts empty in onCreate; onStart uses countActions() == 0 as the sign that handlers are not
     * yet registered, so repeated start/stop cycles add each action only once.
     */
    private IntentFilter intentFilter;
    private Tracker tracker;

    /**
     * Host activity cast in onAttach and set to null in onDetach; receives device taps and
     * requests to turn Bluetooth on.
     */
    private DeviceSelectionListener deviceSelectionListener;

    private AlertDialog otherAppsDialog;
    private OtherAppsAdapter otherAppsAdapter;
    private ImageView moreAppsView;

    /**
     * The device argument is the broadcast's EXTRA_DEVICE extra, which is null for adapter-level
     * actions such as discovery started, discovery finished and state changed.
     */
    private interface ActionHandler {
        void handle(Context context, Intent intent, BluetoothDevice device);
    }

    public interface DeviceSelectionListener {
        void onDeviceSelected(View view, BluetoothDevice device);
        void onBluetoothEnableRequested();
    }

    public static DeviceListFragment newInstance() {
        return new DeviceListFragment();
    }

    /**
     * Keeps the map and the filter in step; registering the same action again replaces its handler
     * in the map.
     */
    private void registerAction(String action, ActionHandler handler) {
        actionHandlers.put(action, handler);
        intentFilter.addAction(action);
    }

    /**
     * One instance serves both discovery-started and discovery-finished, telling them apart by the
     * intent's action.
     */
    private class DiscoveryHandler implements ActionHandler {

        @Override
        public void handle(Context context, Intent intent, BluetoothDevice device) {
            String action = intent.getAction();

            // When discovery finishes, remove any devices that weren't found
            // during this scan since otherwise they will linger on the UI.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                // Both null checks guard the sweep; when state is missing, scanCount is not
                // advanced but scanning still restarts below.
                if (state != null && state.devices != null) {
                    // Removal goes through the iterator so the key set can shrink during the loop.
                    // Example: devices {A, B, C} with foundAddresses {B} removes A and C and
                    // rebuilds the views twice.
                    for (Iterator<String> i = state.devices.keySet().iterator(); i.hasNext(); ) {
                        String address = i.next();

                        if (!state.foundAddresses.contains(address)) {
                            i.remove();
                            refreshDeviceList();
                        }
                    }

                    // Counts completed scans; it is reset only when a new State replaces this one.
                    state.scanCount++;
                }

                // Cleared before the host is notified, so a name-change broadcast arriving while
                // no scan runs is not filtered by bond state.
                discovering = false;
                fragment.notifyScanFinished();

                // BLUETOOTH_SCAN exists only above API level 30; before that it always reads as
                // denied, so it is checked only where it exists.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.BLUETOOTH_SCAN) !=
                        PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                // Starting a new scan as soon as one finishes keeps discovery running in a loop
                // while the receiver is registered; when the permission check above returns early,
                // discovering stays false and the loop stops.
                discovering = true;
                bluetoothAdapter.startDiscovery();

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Clear the prior set of devices found for this scan (if any).
                if (state != null && state.foundAddresses != null) {
                    // Emptying this set at the start of each scan is what lets the finished branch
                    // drop devices that did not answer in the latest scan.
                    state.foundAddresses.clear();
                }

                fragment.notifyScanStarted();
            }
        }
    }

    /**
     * Shared by ACTION_FOUND and ACTION_NAME_CHANGED, so a device is added either when first found
     * or when its name becomes known later.
     */
    private class DeviceFoundHandler implements ActionHandler {
        public DeviceFoundHandler() {}

        @SuppressLint("MissingPermission")
        @Override
        public void handle(Context context, Intent intent, BluetoothDevice newDevice) {
            String name = newDevice.getName();
            String address = newDevice.getAddress();
            int bondState = newDevice.getBondState();


            // Ignore devices with no name or address
            if ((name == null || name.isEmpty()) || (address == null || address.isEmpty())) {
                // Devices without a name are skipped, so a device first found without one can
                // still be added by a later name-change broadcast.
                return;
            }

            // While discovering, ignore devices that are already paired or pairing.
            if (discovering && bondState != BluetoothDevice.BOND_NONE) {
                return;
            }

                Log.i("NewDeviceFound", "deviceName: " + name + " : class: " + newDevice.getBluetoothClass().getMajorDeviceClass());
                // Unless showAllDevices is set, only devices whose major class is computer or
                // phone are listed; the log line above reports that class for each named device.
                if ( state.showAllDevices || (newDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER ||
                        newDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE)) {
                    // seenAddresses keeps every address ever listed, while foundAddresses holds
                    // only this scan's and is cleared when the next scan starts.
                    state.seenAddresses.add(address);
                    state.foundAddresses.add(address);
                    // put returns the previous mapping, so the views are rebuilt only for a new
                    // address; a name change on a known address just replaces the stored device
                    // object.
                    if (state.devices.put(address, newDevice) == null) {
                        refreshDeviceList();
                    }
                }
        }

    }

    /**
     * Reacts to the adapter turning on or off, which also happens when the user acts on the
     * Bluetooth-off dialog.
     */
    private class AdapterStateHandler implements ActionHandler {

        @SuppressLint("MissingPermission")
        @Override
        public void handle(Context context, Intent intent, BluetoothDevice device) {
            // A missing extra falls back to ERROR, which matches neither branch, so the broadcast
            // is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            // If the adapter becomes enabled, start discovery automatically.
            if (state == BluetoothAdapter.STATE_ON) {

                fragment.showDiscoveryView();
                // Set before startDiscovery so devices reported during this scan are filtered by
                // bond state.
                discovering = true;
                bluetoothAdapter.startDiscovery();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                // Turning Bluetooth off discards all listed devices, seen addresses and the scan
                // count by replacing State; the arcs are not rebuilt here, only hidden by
                // showBluetoothOffDialog.
                DeviceListFragment.this.state = new State();
                fragment.showBluetoothOffDialog();
            }
        }
    }

    /**
     * True while this fragment expects a scan to be running; DeviceFoundHandler reads it to decide
     * whether bonded devices are skipped.
     */
    private boolean discovering = false;



    /**
     * Device list and scan bookkeeping, shared by all handlers through the outer fragment's state
     * field and written to or read from a Parcel.
     */
    public static class State implements Parcelable {
        public static Creator<State> CREATOR = new Creator<State>() {
            public State createFromParcel(Parcel source) {
                return new State(source);
            }

            public State[] newArray(int size) {
                return new State[size];
            }
        };

        public final ArrayMap<String, BluetoothDevice> devices;
        public final HashSet<String> seenAddresses;
        public final HashSet<String> foundAddresses;
        public boolean showAllDevices;
        public int scanCount;
        public BluetoothDevice connectedDevice;

        public State() {
            this.devices = new ArrayMap<>();
            this.seenAddresses = new HashSet<>();
            this.foundAddresses = new HashSet<>();
            this.scanCount = 0;
            this.connectedDevice = null;
            this.showAllDevices = false;
        }

        /**
         * Must read in exactly the order writeToParcel writes: devices, seen addresses, found
         * addresses, scan count, connected device, then the flag. Devices are written as a plain
         * list, so the address keys are rebuilt here from each device.
         */
        private State(Parcel in) {
            List<BluetoothDevice> devices = in.createTypedArrayList(BluetoothDevice.CREATOR);
            this.devices = new ArrayMap<>();
            for (BluetoothDevice device : devices) {
                this.devices.put(device.getAddress(), device);
            }

            this.seenAddresses = new HashSet<>(in.createStringArrayList());
            this.foundAddresses = new HashSet<>(in.createStringArrayList());
            this.scanCount = in.readInt();
            this.connectedDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
            // The flag travels as an int: 1 reads as true, any other value as false.
            this.showAllDevices = (in.readInt() == 1);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Collections are copied into ArrayLists because Parcel writes typed and string lists.
            out.writeTypedList(new ArrayList<>(devices.values()));
            out.writeStringList(new ArrayList<>(seenAddresses));
            out.writeStringList(new ArrayList<>(foundAddresses));
            out.writeInt(scanCount);
            out.writeParcelable(connectedDevice, 0);
            out.writeInt(showAllDevices ? 1 : 0);
        }


    }

    private State state;
    private boolean receiverRegistered;


    /**
     * Dispatches each broadcast to the handler registered for its action; an action with no
     * handler is ignored.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            final ActionHandler handler = actionHandlers.get(action);
            if (handler != null) {
                handler.handle(context, intent, device);
            }
        }
    };

    // Scales the item up while moving it out from the center button.
    private Animator createShowItemAnimator(View item) {
        // Starts the item at scale 0 and offset so that its center sits on the center button, then
        // moves it back to its laid-out position over 1000 ms. Example: item center (300, 120) and
        // button center (200, 200) give dx = -100 and dy = 80, so translation runs from (-100, 80)
        // to (0, 0). The bounds read below are only meaningful after layout, which is why
        // refreshDeviceList calls this from a layout listener.
        float dx = 0;
        float dy = 0;

        int x = (item.getLeft() + item.getRight()) / 2;
        int y = (item.getTop() + item.getBottom()) / 2;

        int bx = (bluetoothOnButton.getLeft() + bluetoothOnButton.getRight()) / 2;
        int by = (bluetoothOnButton.getTop() + bluetoothOnButton.getBottom()) / 2;

        Log.i("createShowItemAnimator", "x: " + x);
        Log.i("createShowItemAnimator", "y: " + y);
        Log.i("createShowItemAnimator", "bx: " + bx);
        Log.i("createShowItemAnimator", "by: " + by);

        // Scale is zeroed before the animator starts so the item does not appear at full size
        // before the first frame.
        item.setScaleX(0f);
        item.setScaleY(0f);

        dx = bx - x;
        dy = by - y;

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimationProperties.createScaleX(0f, 1f),
                AnimationProperties.createScaleY(0f, 1f),
                AnimationProperties.createTranslationX(dx, 0f),
                AnimationProperties.createTranslationY(dy, 0f)
        );

        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(1000);


        return anim;
    }

    private DeviceListFragment fragment;

    /**
     * Starts discovery when permissions are held and the adapter is on, shows the Bluetooth-off
     * dialog when the adapter is off, and does nothing when there is no adapter. Without
     * permissions it asks for them only when requestIfDenied is true; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkBluetoothAndDiscover(boolean requestIfDenied){
        if(InstallationId.hasBluetoothPermissions(getActivity())) {
            Log.i("BthPermissions", "granted");

            if (bluetoothAdapter != null) {
                Log.i("BthPermissions", "adapter not null");
                if (bluetoothAdapter.isEnabled()) {
                    Log.i("BthPermissions", "adapter enabled");
                    fragment.showDiscoveryView();
                    // A scan already in progress is left running rather than restarted.
                    if (!bluetoothAdapter.isDiscovering()) {

                        discovering = true;
                        Log.i("BthPermissions", "start discovering");
                        bluetoothAdapter.startDiscovery();
                    }
                }else{
                    fragment.showBluetoothOffDialog();
                }
            }
        }else if(requestIfDenied) {
            // From API 31 on, the runtime connect and scan permissions are requested besides the
            // older two.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                         Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.BLUETOOTH_SCAN
                }, REQUEST_CODE_BLUETOOTH_PERMISSION);
            } else {
                ActivityCompat
                        .requestPermissions(getActivity(), new String[]{
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN}, REQUEST_CODE_BLUETOOTH_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_BLUETOOTH_PERMISSION:
                // Every requested permission must be granted; a denial of any, or an interrupted
                // request with no results, closes the hosting activity.
                if (InstallationId.hasBluetoothPermissions(getActivity())) {// result of Permission Request
                    // Permissions are held at this point, so the call goes straight to discovery
                    // and cannot request again.
                    checkBluetoothAndDiscover(true);
                } else {
                    getActivity().finish();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called once from onStart while the filter is empty; a single handler instance serves each
     * pair of related actions.
     */
    private void registerBluetoothActions() {
        registerAction(BluetoothAdapter.ACTION_STATE_CHANGED, new AdapterStateHandler());

        // General discovery of bluetooth devices
        DiscoveryHandler discoveryHandler = new DiscoveryHandler();
        registerAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED, discoveryHandler);
        registerAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, discoveryHandler);

        DeviceFoundHandler deviceFoundHandler = new DeviceFoundHandler();
        registerAction(BluetoothDevice.ACTION_NAME_CHANGED, deviceFoundHandler);
        registerAction(BluetoothDevice.ACTION_FOUND, deviceFoundHandler);
    }

    /**
     * Wraps the one item animator in a set and starts it at once.
     */
    private void playItemAnimation(final View item) {
        List<Animator> animList = new ArrayList<>();

        animList.add(createShowItemAnimator(item));

        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(animList);
        animSet.start();
    }

    private ArcLayout externalArcLayout;
    private ArcLayout arcLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView searchingStateText;
    private TextView searchingTipText;
    private ClipRevealFrame menuLayout;
    private RelativeLayout rootLayout;
    private Button bluetoothOnButton;
    private Button bluetoothOffButton;
    private LinearLayout bluetoothOffLayout;
    private AlertDialog bluetoothOffDialog;

    /**
     * After detach both host callbacks are null until the next onAttach.
     */
    @Override
    public void onDetach() {
        deviceSelectionListener = null;
        discoveryListener = null;
        super.onDetach();
    }

    private DiscoveryListener discoveryListener;

    /**
     * Forwards the end of a scan to the host; it relies on the fragment being attached, since
     * discoveryListener is set only in onAttach.
     */
    public void notifyScanFinished() {
        discoveryListener.onScanFinished();
    }

    public void notifyScanStarted(){
        discoveryListener.onScanStarted();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Sends a screen-view hit every time the fragment resumes; tracker is set earlier in
     * onActivityCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Reading Contacts");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Handlers and the receiver are registered before discovery is started, so the
     * discovery-started broadcast and early found-device broadcasts are received.
     */
    @Override
    public void onStart() {
        super.onStart();


        if (intentFilter.countActions() == 0) {
            registerBluetoothActions();
        }

        if (!receiverRegistered) {
            fragment.getActivity().registerReceiver(bluetoothReceiver, intentFilter);
            receiverRegistered = true;
        }

        checkBluetoothAndDiscover(true);

    }

    /**
     * The dialog is built on first use and reused afterwards; its list comes from
     * otherAppsAdapter.
     */
    public void showOtherAppsDialog(){
        if(otherAppsDialog == null){
            otherAppsDialog = new MaterialAlertDialogBuilder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                    .setTitle(R.string.other_apps)
                    .setAdapter(otherAppsAdapter, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();

        }

        otherAppsDialog.show();
    }

    /**
     * The receiver is unregistered before cancelDiscovery, so the finished broadcast that
     * cancelling produces does not reach DiscoveryHandler and does not start a new scan.
     */
    @Override
    public void onStop() {
        super.onStop();

        if(receiverRegistered) {
            getActivity().unregisterReceiver(bluetoothReceiver);
            receiverRegistered = false;
        }

        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PhonebookTransferApplication application = (PhonebookTransferApplication) getActivity().getApplication();
        tracker = application.getTracker();


    }

    /**
     * Both listeners come from the same host context; if it lacks either interface, attaching
     * fails with a ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            deviceSelectionListener = (DeviceSelectionListener) context;
            discoveryListener = (DiscoveryListener) context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement listeners");
        }

    }

    /**
     * Binds the views that the show and refresh methods use, so those methods depend on this
     * having run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bluetoothOnButton = (Button) view.findViewById(R.id.center_button_bth_on);
        bluetoothOffButton = (Button) view.findViewById(R.id.center_button_bth_off);
        bluetoothOffLayout = (LinearLayout) view.findViewById(R.id.center_layout_bth_off);

        moreAppsView =  (ImageView) view.findViewById(R.id.more_apps);
        String countryCode = PhonebookTransferApplication.getCountryCode(getActivity());
        String language = PhonebookTransferApplication.getLanguageCode();

        otherAppsAdapter.setLanguage(language);

        Log.i("Country", countryCode + " : " + otherAppsAdapter.getCount());
        // The promotion icon is shown only when a country code is known, is neither "es" nor "in",
        // and the adapter has at least one app; otherwise it is hidden.
        if(countryCode != null && !countryCode.equals("es") && !countryCode.equals("in") && otherAppsAdapter.getCount() != 0) {
            moreAppsView.setVisibility(View.VISIBLE);

            otherAppsAdapter.setItemClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    TextView otherappUrl = (TextView) view.findViewById(R.id.otherapp_url);
                    // The tapped row's package text becomes a market details URI; the click is
                    // also posted as a cross-promotion event before the store is opened.
                    Uri uri = Uri.parse(String.format(
                            "market://details?id=%s", otherappUrl.getText()));
                    Intent i = new Intent(Intent.ACTION_VIEW).setData(uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    EventPoster.postMessage(getActivity(), getActivity().getString(R.string.ga_category_cross_promote), otherappUrl.getText().toString());
                    startActivity(i);
                }
            });
        }
        else
         moreAppsView.setVisibility(View.GONE);

        // The click listener is set in both cases, but a hidden icon cannot receive clicks.
        moreAppsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOtherAppsDialog();
            }
        });



        externalArcLayout = (ArcLayout) view.findViewById(R.id.arc_layout_external);
        arcLayout = (ArcLayout) view.findViewById(R.id.arc_layout);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        searchingStateText = (TextView) view.findViewById(R.id.searching_state);
        searchingTipText = (TextView) view.findViewById(R.id.searching_tip);
        menuLayout = (ClipRevealFrame) view.findViewById(R.id.menu_layout);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl1);

        bluetoothOffButton.setOnClickListener(enableBluetoothListener);

        AdView adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        ((PhonebookTransferActivity)getActivity()).setToolbarMode(10457);
    }

    /**
     * The Bluetooth-off button delegates to the host and does nothing once the fragment has been
     * detached.
     */
    private final View.OnClickListener enableBluetoothListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deviceSelectionListener != null) {
                deviceSelectionListener.onBluetoothEnableRequested();
            }
        }
    };

    /**
     * Creates the objects that onStart and the handlers rely on; this runs before onViewCreated
     * and onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        otherAppsAdapter = new OtherAppsAdapter(getActivity(), ((PhonebookTransferApplication) getActivity().getApplication()).getPromoApps());

        // Get local Bluetooth adapter
        bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(getActivity());

        // Handlers for the broadcast actions, keyed by action.
        actionHandlers = new HashMap<>();
        intentFilter = new IntentFilter();

        // The receiver is not registered yet.
        receiverRegistered = false;

        // Starts true, so bonded devices are skipped until the first scan finishes.
        discovering = true;

        // Set the initial state of the fragment.
        State state = savedInstanceState != null ? (State) savedInstanceState.getParcelable("ADAPTER_STATE") : null;
        this.state = (state != null) ? state : new State();

        // Self-reference through which the handlers and refreshDeviceList reach the view methods
        // and views.
        this.fragment = this;


        setUserVisibleHint(false);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_bluetooth_devices, container, false);
    }

    // Rebuilds the device views from the current state.
    public void refreshDeviceList() {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        fragment.arcLayout.removeAllViews();
        fragment.externalArcLayout.removeAllViews();

        final ArrayMap<String, BluetoothDevice> devices = state.devices;
        if (devices != null) {
            for (String address : devices.keySet()) {
                BluetoothDevice device = devices.get(address);
                final View item = inflater.inflate(R.layout.list_bluetooth_device_item, null);

                Button deviceButton = (Button) item.findViewById(R.id.device_button);
                TextView deviceName = (TextView) item.findViewById(R.id.device_name);
                String name = device.getName();
                // Names longer than 13 characters are cut to 10 plus "...". Example: "Samsung
                // Galaxy S21" (18 characters) becomes "Samsung Ga...".
                int characterLimit = 13;

                if (name.length() > characterLimit){
                    name = name.substring(0, characterLimit - 3) + "...";
                }

                deviceName.setText(name);
                ((TextView) item.findViewById(R.id.device_mac)).setText(address);

                // The inner arc takes items until it holds four, at 90 degree steps plus 0 to 44
                // degrees of random jitter; later items go to the outer arc at 45 degree steps
                // plus 0 to 19. Example: with two inner items the next angle is 180 to 224; with
                // four, the next goes outer at 0 to 19.
                ArcLayout target = arcLayout;
                int i = arcLayout.getChildCount() * 90 + (int) Math.floor(Math.random() * 45);
                if(arcLayout.getChildCount() > 3) {
                    target = externalArcLayout;
                    i = externalArcLayout.getChildCount() * 45 + (int) Math.floor(Math.random() * 20);
                }

                ArcLayout.LayoutParams params = new ArcLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.angle = i;

                // The tap passes the item view and the device to the host.
                deviceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("clicked", "device " + device.getAddress());
                        deviceSelectionListener.onDeviceSelected(item, device);
                    }
                });

                target.addView(item, params);

                // The animation waits for the first layout because createShowItemAnimator reads
                // the item's bounds; the listener removes itself so the animation runs only once.
                item.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        item.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        playItemAnimation(item);
                    }
                });
            }
        }
    }

    /**
     * Hides the discovery views, shows the Bluetooth-off layout, then shows a non-cancelable
     * dialog that is built once and reused.
     */
    public void showBluetoothOffDialog(){

        bluetoothOnButton.setVisibility(View.INVISIBLE);
        bluetoothOffLayout.setVisibility(View.VISIBLE);
        externalArcLayout.setVisibility(View.INVISIBLE);
        loadingIndicator.setVisibility(View.INVISIBLE);
        arcLayout.setVisibility(View.INVISIBLE);
        searchingStateText.setVisibility(View.INVISIBLE);
        searchingTipText.setVisibility(View.INVISIBLE);

        if(bluetoothOffDialog == null){
            this.bluetoothOffDialog = new MaterialAlertDialogBuilder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                    .setTitle(R.string.bth_off)
                    .setMessage(R.string.bth_off_content)
                    .setCancelable(false)
                    .setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The turn-on button delegates to the host; when the adapter turns on,
                            // AdapterStateHandler switches back to the discovery view and starts
                            // scanning.
                            deviceSelectionListener.onBluetoothEnableRequested();
                            bluetoothOffDialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            bluetoothOffDialog.dismiss();
                        }
                    })
                    .create();
        }


        bluetoothOffDialog.show();
    }

    /**
     * Reverses showBluetoothOffDialog's visibility changes; it does not dismiss the dialog.
     */
    public void showDiscoveryView(){
        bluetoothOnButton.setVisibility(View.VISIBLE);
        bluetoothOffLayout.setVisibility(View.INVISIBLE);
        externalArcLayout.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
        arcLayout.setVisibility(View.VISIBLE);
        searchingStateText.setVisibility(View.VISIBLE);
        searchingTipText.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the host activity, which onAttach requires; called through notifyScanStarted
     * and notifyScanFinished.
     */
    public interface DiscoveryListener {

        void onScanStarted();

        void onScanFinished();
    }
}
