/*
 * Hosts the device list fragment and reacts to its callbacks. A chosen Bluetooth device opens
 * ReadWriteActivity with a scale-up animation, scan start and finish toggle the progress
 * indicator, and an enable request turns the adapter on. Each time it starts, it stops the read
 * service and cancels any add, so coming back here ends a transfer in progress. onCreate also
 * initializes the ads SDK and sets the test device list for ad requests.
 */
package com.rennetix.android.phonebook.transfer.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.fragment.DeviceListFragment;
import com.rennetix.android.phonebook.transfer.service.AddService;
import com.rennetix.android.phonebook.transfer.service.TransferService;

import app.transfer.BluetoothUtils;
import app.transfer.EventPoster;

import java.util.Arrays;

/**
 * Activity providing the ability to discover and select Bluetooth devices for transferring phonebooks.
 */
public class SelectSourceActivity extends SingleFragmentActivity implements DeviceListFragment.DeviceSelectionListener,
        DeviceListFragment.DiscoveryListener {
    /**
     * Created in onCreate on the main thread and used only to delay hiding the progress indicator.
     */
    private Handler handler;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showProgress(false);
        }
    };

    private static void logAdsInitialized(InitializationStatus initializationStatus) {
        System.out.println("Ads initliaziled: " + initializationStatus.toString());
    }


    @Override
    protected Fragment createFragment() {
        return DeviceListFragment.newInstance();
    }

    @Override
    public void onDeviceSelected(View animTarget, BluetoothDevice device) {
        if (device != null) {
            // The tapped view is disabled while the next activity is launched and enabled again
            // right after startActivity returns.
            animTarget.setEnabled(false);

            Intent intent = ReadWriteActivity.createIntent(this, device);
            // The animation scales up from the tapped view's full bounds, from (0, 0) to its width
            // and height.
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeScaleUpAnimation(animTarget, 0, 0, animTarget.getWidth(), animTarget.getHeight());

            ContextCompat.startActivity(this, intent, options.toBundle());

            // Log analytics
            EventPoster.postMessage(
                    this,
                    getString(R.string.ga_category_user),
                    getString(R.string.ga_action_device_selected));

            animTarget.setEnabled(true);
        }
    }

    @Override
    public void onScanFinished() {
        // Hiding waits 250 ms. A scan that starts within that time removes the pending hide, so
        // scans run back to back keep the indicator up without flicker.
        handler.postDelayed(hideRunnable, 250L);
    }

    @Override
    public void onScanStarted() {
        handler.removeCallbacks(hideRunnable);
        // The indicator is turned on only when it is not already showing.
        if (!isLoading()) {
            showProgress(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> logAdsInitialized(initializationStatus));

        // Requests from the listed test devices receive test ads; this configuration applies to ad
        // requests made after it is set.
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("ED36E051F222923E28C71B184407E822", "4B2EB41833156E806969B265869CF742"))
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        getSupportActionBar().show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.i("SelectDeviceActivity", "onStart");

        // Runs on every start, including the return from ReadWriteActivity, so no read or add
        // keeps running while the device list is in front.
        TransferService.stop(this);
        AddService.cancelAdd(this);
    }

    @Override
    public void onBluetoothEnableRequested() {
        BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this);
        // Does nothing when the device has no adapter or it is already on.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }
}
