/*
 * TransferEvent carrying only the device whose read is being retried.
 */
package events;

import android.bluetooth.BluetoothDevice;

/**
 * A read is retried after Bluetooth restarts.
 */
public class RetryEvent extends TransferEvent {

    public RetryEvent(BluetoothDevice device) {
        super(device);
    }
}
