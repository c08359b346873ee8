/*
 * Turns the Bluetooth adapter off and back on, blocking the calling thread and polling its state
 * every 500 ms.
 */
package app.transfer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BluetoothUtils {

    @SuppressLint("MissingPermission")
    public static boolean restartBluetooth(Context context) {
        // getAdapter returns null on a device without Bluetooth, which makes this method return
        // false.
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(context);
        if (bluetoothAdapter == null)
            return false;
        // If disable() returns false, the wait is skipped and the adapter is enabled directly.
        if (bluetoothAdapter.disable()) {
            do {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignore) {
                }
            }
            while (bluetoothAdapter.isEnabled());
        }
        if (bluetoothAdapter.enable()) {
            do {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignore) {
                }
            }
            while (bluetoothAdapter.isEnabled() == false);
        }
        // Returns the adapter's final state rather than the result of enable().
        return bluetoothAdapter.isEnabled();
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

}
