package client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Reads the phonebook of a Bluetooth device over the Phone Book Access Profile.
 */
public class PhonebookClient {

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;

    public PhonebookClient(BluetoothAdapter adapter, BluetoothDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    /**
     * The number of contacts, or -1 when it cannot be read.
     */
    public int getSize() {
        return -1;
    }

    public boolean hasNext() {
        return false;
    }

    /**
     * The next vCard, or null when it cannot be read.
     */
    public String nextVcard() {
        return null;
    }

    public void close() {
    }
}
