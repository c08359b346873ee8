package com.rennetix.android.phonebook.transfer.receiver;

/**
 * Receiver that handles the rate and dismiss intents fired by the rating notification
 */
public class PhonebookTransferRateReceiverAndroidO extends PhonebookTransferRateReceiver {
}
