/*
 * TransferEvent carrying only the device that a read has started from.
 */
package events;

import android.bluetooth.BluetoothDevice;

/**
 * Reading from the device has started.
 */
public class SourceDeviceEvent extends TransferEvent {

    public SourceDeviceEvent(BluetoothDevice device) {
        super(device);
    }
}
