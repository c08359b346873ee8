/*
 * Common base of the Bluetooth read events; every subtype must pass its device to this
 * constructor.
 */
package events;

import android.bluetooth.BluetoothDevice;

/**
 * An event of a phonebook read from a Bluetooth device.
 */
public abstract class TransferEvent extends Event {

    protected final BluetoothDevice device;

    protected TransferEvent(BluetoothDevice device) {
        this.device = device;
    }
}
