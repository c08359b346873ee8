/*
 * TransferEvent for one device that carries the exception of a failed read, returned by
 * getError().
 */
package events;

import android.bluetooth.BluetoothDevice;

/**
 * The read failed.
 */
public class ErrorEvent extends TransferEvent {

    private final Exception error;

    public ErrorEvent(BluetoothDevice device, Exception error) {
        super(device);
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
