/*
 * Posts an analytics event for each rate or dismiss and then runs the base handling. The label
 * depends on whether the intent carried the FROM_ACTION category.
 */
package com.rennetix.android.phonebook.transfer.receiver;

import android.content.Context;
import android.content.Intent;

import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.rate.Receiver;

import app.transfer.EventPoster;

/**
 * Receiver that handles the rate and dismiss intents fired by the rating notification
 */
public class PhonebookTransferRateReceiver extends Receiver {

    @Override
    protected void onDismiss(
            Context context,
            Intent intent,
            boolean fromAction) {
        // Example: a dismiss with fromAction true is labelled ga_label_dismiss_action; otherwise
        // it is labelled ga_label_dismiss_touch.
        int res = fromAction ?
                R.string.ga_label_dismiss_action :
                R.string.ga_label_dismiss_touch;

        EventPoster.postMessageWithExtra(context, context.getString(R.string.ga_category_user),
                                         context.getString(R.string.ga_action_notification),
                                         context.getString(res));
        super.onDismiss(context, intent, fromAction);
    }

    @Override
    protected void onRate (Context context, Intent intent, boolean fromAction) {
        int res = fromAction ?
                R.string.ga_label_rate_action :
                R.string.ga_label_rate_touch;
        EventPoster.postMessageWithExtra(context, context.getString(R.string.ga_category_user),
                                         context.getString(R.string.ga_action_notification),
                                         context.getString(res));
        // The base method stores the rated flag and then opens the store page for this package.
        super.onRate(context, intent, fromAction);
    }
}
