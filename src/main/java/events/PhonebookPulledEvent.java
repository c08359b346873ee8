/*
 * TransferEvent carrying only the device; its type marks the end of a read.
 */
package events;

import android.bluetooth.BluetoothDevice;

/**
 * Every vCard has been read and the connection closed.
 */
public class PhonebookPulledEvent extends TransferEvent {

    public PhonebookPulledEvent(BluetoothDevice device) {
        super(device);
    }
}
