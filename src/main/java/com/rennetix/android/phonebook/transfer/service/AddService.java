package com.rennetix.android.phonebook.transfer.service;

import android.accounts.Account;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.rennetix.android.phonebook.transfer.R;

import app.transfer.EventPoster;
import app.transfer.LogUtils;

import contacts.ContactVcardImporter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import events.AddEvent;
import events.AddFinishedEvent;
import events.AddErrorEvent;
import events.AddProgressEvent;
import events.AddRequest;
import events.AddStartedEvent;

/**
 * IntentService runs ADD intents one at a time on a worker thread. The request travels as a sticky
 * event on the bus, not in intent extras. CANCEL is handled on the main thread in onStartCommand.
 */
public class AddService extends IntentService {

    private volatile ServiceAction currentAction;
    private static volatile EventBus eventBus;

    /**
     * Thrown inside AddAction to take the abort path.
     */
    public final static class AddCanceledException extends Exception {

        public AddCanceledException(String message) {
            super(message);
        }
    }

    public static void startAdd(Context context,
                                Account account,
                                ArrayList<String> list,
                                SparseBooleanArray trace) {
        AddEvent request = new AddRequest(
                account,
                list,
                trace);


        // Posting flushes every sticky event first, so only the latest request is kept when
        // startAdd is called again before the service reads it.
        postEvent(request);

        Intent i = new Intent(context, AddService.class);
        i.setAction(AddAction.ADD);
        context.startService(i);
    }

    public static void cancelAdd(Context context) {
        Intent i = new Intent(context, AddService.class);
        i.setAction(CancelAction.CANCEL);
        context.startService(i);
    }

    /**
     * Double-checked lazy creation. eventBus must stay volatile for this to publish safely.
     */
    public static EventBus getEventBus() {
        // because this is a static variable
        EventBus localRef = eventBus;

        if (localRef == null) {
            synchronized (AddService.class) {
                localRef = eventBus;
                if (localRef == null) {
                    eventBus = localRef = new EventBus();
                }
            }
        }

        return localRef;
    }

    private static void postEvent(AddEvent request) {
        EventBus bus = getEventBus();

        // flush the sticky bus
        bus.removeAllStickyEvents();
        bus.postSticky(request);
    }

    public AddService() {
        super("AddService");
    }

    private ServiceAction createAction(String action) {
        if (TextUtils.equals(action, AddAction.ADD) ) {
            return new AddAction();
        }
        else if(TextUtils.equals(action, CancelAction.CANCEL)) {
            return new CancelAction();
        }
        else {
            return null;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null or unknown action gives null, and the intent is ignored.
        ServiceAction action = createAction(intent.getAction());

        if(action != null) {
            // Set under the same lock onStartCommand uses, so a cancel sees either the running
            // action or none.
            synchronized (this) {
                currentAction = action;
            }

            action.run(this, intent);

            synchronized (this) {
                currentAction = null;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // we handle the cancel intent synchronously while the actual work is
        // done by the onHandleIntent. The cancel is still queued, so its start id is the one
        // that stops the service once the queue is empty.
        if (TextUtils.equals(intent.getAction(), CancelAction.CANCEL)) {
            synchronized (this) {
                if(currentAction!= null) {
                    currentAction.cancel();
                    return super.onStartCommand(intent, flags, startId);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Abstract action to provide the basic operations to run
     * a service action.
     */
    public abstract class ServiceAction {
        private final EventBus bus = getEventBus();
        protected volatile boolean aborted = false;

        protected ServiceAction() {
        }

        /**
         * This method is used to cancel the action. Implementers should use
         * it to interrupt the {@link #run(android.content.Context, android.content.Intent)}
         * call.
         */
        public abstract void cancel();

        /**
         * This must be implemented to actually run the action's operations
         *
         * @param context the execution context
         * @param intent  the intent starting the action
         */
        public abstract void run(Context context, Intent intent);

        /**
         * Just flushes the bus
         */
        protected void flushBus() {
            bus.removeAllStickyEvents();
        }

        /**
         * Replaces the action's earlier events on the bus with this one. A request that a later
         * startAdd has queued stays for its own ADD intent.
         *
         * @param event the action's event
         */
        protected void postEvent(AddEvent event) {
            // Posting after an abort is logged but still happens.
            if(aborted) {
                LogUtils.logError(AddService.class.getSimpleName(),
                                     "tried to post on bus after aborting");
            }

            bus.removeStickyEvent(AddStartedEvent.class);
            bus.removeStickyEvent(AddProgressEvent.class);
            bus.removeStickyEvent(AddFinishedEvent.class);
            bus.removeStickyEvent(AddErrorEvent.class);
            bus.postSticky(event);
        }
    }

    /**
     * Action to run the operation.
     */
    private final class AddAction extends ServiceAction {

        public final static String ADD = "ADD";

        @Override
        public void run(Context context, Intent intent) {

            EventBus bus = getEventBus();
            // The request is taken off the bus, so a later ADD intent finds only a request that a
            // later startAdd posts.
            AddRequest request = bus.removeStickyEvent(AddRequest.class);
            postEvent(new AddStartedEvent());

            if (request == null) {

                LogUtils.logVerbose("AddService","No add request");
                postEvent(new AddErrorEvent(new IllegalArgumentException(
                        "No add request")));
                return;
            }

            try {

                EventPoster.postMessage(context, context.getString(R.string.ga_category_add), context.getString(R.string.ga_action_started));

                Account account = request.getAccount();
                ArrayList<String> list = request.getList();

                // The abort flag is checked here, before any contact is imported, and again before
                // each contact.
                if(aborted) {
                    throw new AddCanceledException("canceling add request");
                }

                int index = 0;
                int count = list.size();
                ContactVcardImporter importer = new ContactVcardImporter(context, account);
                AddProgressEvent event = new AddProgressEvent(index, count);
                postEvent(event);

                // index counts only successful imports; a failing vcard is logged and skipped.
                // Progress is posted when index is even. For example, 5 successes give 0/5, 2/5,
                // 4/5. A failure leaves index unchanged, so the same value may be posted again.
                for (String vcard : list) {
                    if(aborted) {
                        throw new AddCanceledException("canceling add request");
                    }
                    try {
                        importer.importVcard(vcard);
                        index += 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(index % 2 == 0){
                        event = new AddProgressEvent(index, count);
                        postEvent(event);
                    }
                }

                // The value sent is the success count, which can be lower than count.
                EventPoster.postMessageWithValue(context, context.getString(R.string.ga_category_add), context.getString(R.string.ga_action_finished), index);
                postEvent(new AddFinishedEvent());

            }
            catch (AddCanceledException e) {
                EventPoster.postMessage(context, context.getString(R.string.ga_category_add), context.getString(R.string.ga_action_aborted));
                LogUtils.logVerbose(AddService.class.getSimpleName(), e.getMessage());
                // The abort path leaves no sticky result on the bus.
                flushBus();
            }
            catch (Exception e) {
                EventPoster.postMessage(context, context.getString(R.string.ga_category_add), context.getString(R.string.ga_action_error));
                EventPoster.postError(context, e);
                LogUtils.logVerbose(AddService.class.getSimpleName(), e.getMessage());
                postEvent(new AddErrorEvent(e));
            }
        }

        @Override
        public void cancel() {

            // Called on the main thread; aborted is volatile so the worker thread sees it.
            aborted = true;
            flushBus();
        }
    }

    /**
     * Action that only flushes the bus
     */
    private final class CancelAction extends ServiceAction {

        public final static String CANCEL = "CANCEL";

        @Override
        public void cancel() {

            // Nothing to do
        }

        @Override
        public void run(Context context, Intent intent) {

            // Runs after any action the cancel interrupted, and clears any pending request or
            // result.
            flushBus();
        }
    }
}
