/*
 * TransferEvent pairing a device with the contact count it reported, fixed at construction.
 */
package events;

import android.bluetooth.BluetoothDevice;

/**
 * The number of contacts the device reports.
 */
public class PhonebookSizeEvent extends TransferEvent {

    private final int size;

    public PhonebookSizeEvent(BluetoothDevice device, int size) {
        super(device);
        this.size = size;
    }
}
