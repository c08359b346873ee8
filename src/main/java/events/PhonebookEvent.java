/*
 * TransferEvent carrying the vCards read from one device.
 */
package events;

import android.bluetooth.BluetoothDevice;
import java.util.ArrayList;
import java.util.List;

/**
 * The read finished: the vCards of the device's phonebook.
 */
public class PhonebookEvent extends TransferEvent {

    private final ArrayList<String> phonebook;

    public PhonebookEvent(BluetoothDevice device, List<String> phonebook) {
        super(device);
        // Copied, so later changes to the caller's list don't reach the event; getPhonebook()
        // returns this copy itself, not a new one.
        this.phonebook = new ArrayList<String>(phonebook);
    }

    public ArrayList<String> getPhonebook() {
        return phonebook;
    }
}
