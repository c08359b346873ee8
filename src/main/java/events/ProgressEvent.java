/*
 * TransferEvent for one device, with count and total fixed at construction, for example 40 of 300.
 */
package events;

import android.bluetooth.BluetoothDevice;

/**
 * count of total vCards have been read.
 */
public class ProgressEvent extends TransferEvent {

    private final int count;
    private final int total;

    public ProgressEvent(BluetoothDevice device, int count, int total) {
        super(device);
        this.count = count;
        this.total = total;
    }
}
