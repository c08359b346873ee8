/*
 * Runs phonebook backup work against a Google Drive account on an IntentService worker thread:
 * uploading contacts as vCards, checking for an existing backup, deleting it, and restoring it
 * into the phonebook. Static start methods post a request object as a sticky event on one shared
 * EventBus and then start the service with an action string. onHandleIntent maps that action to a
 * TaskHandler, which reads its request back from the bus and reports begin, progress, value, done
 * and error events on the same bus. Every post clears all sticky events first, so the bus holds
 * only the latest event. A CANCEL start aborts the running handler from the main thread, and
 * upload and delete both queue a check at the end of their normal path.
 */
package com.rennetix.android.phonebook.transfer.service;

import android.accounts.Account;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.services.drive.Drive;
import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.receiver.CheckBackups;

import app.transfer.DriveUtils;
import app.transfer.EventPoster;
import app.transfer.LogUtils;
import contacts.ContactVcardImporter;
import contacts.ContactsManager;
import contacts.ContactsSelection;
import org.greenrobot.eventbus.EventBus;
import events.Event;
import check.CheckBeginEvent;
import check.CheckDoneEvent;
import check.CheckErrorEvent;
import check.CheckEvent;
import check.CheckRequest;
import check.CheckValueEvent;
import delete.DeleteBeginEvent;
import delete.DeleteDoneEvent;
import delete.DeleteEvent;
import delete.DeleteFailureEvent;
import delete.DeleteRequest;
import restore.RestoreBeginEvent;
import restore.RestoreDoneEvent;
import restore.RestoreErrorEvent;
import restore.RestoreEvent;
import restore.RestoreProgressEvent;
import restore.RestoreRequest;
import upload.UploadBeginEvent;
import upload.UploadDoneEvent;
import upload.UploadErrorEvent;
import upload.UploadEvent;
import upload.UploadProgressEvent;
import upload.UploadRequest;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * IntentService runs queued intents one at a time on a single worker thread, so two handlers never
 * run together; only onStartCommand runs on the main thread beside them.
 */
public class DriveService extends IntentService {
    private static volatile EventBus bus;

    public enum Stage {
        RETRY, PROCESSING, PULL_STATE, DONE, ERROR
    }

    /**
     * onHandleIntent supplies a listener whose onFinished calls stopSelf; the upload handler calls
     * it from its completion and error callbacks.
     */
    public interface FinishListener {
        void onFinished();
    }

    /**
     * Every write and the cancel path hold the service monitor; the unlocked read in
     * onStartCommand is only for logging.
     */
    private volatile TaskHandler mActiveHandler;

    public DriveService() {
        // IntentService uses this name for its worker thread.
        super("UploadPhonebbok");
    }

    /**
     * The CANCEL intent goes through onStartCommand, which aborts the active handler at once
     * instead of waiting behind it in the queue.
     */
    public static void cancel(Context context) {
        Intent intent = new Intent(context, DriveService.class);
        intent.setAction("CANCEL");
        context.startService(intent);
    }

    /**
     * Double-checked locking. The field is volatile, so a thread that sees a non-null bus also
     * sees it fully built. One EventBus is shared by the static start methods and every handler.
     */
    public static EventBus getBus() {
        if (bus == null) {
            synchronized (DriveService.class) {
                if (bus == null) {
                    bus = new EventBus();
                }
            }
        }

        return bus;
    }

    /**
     * TextUtils.equals accepts a null action. EMAIL, a null action and any unmatched action all
     * yield null, and onHandleIntent then skips the intent.
     */
    private TaskHandler createHandler(String action) {
        if (TextUtils.equals(action, "UPLOAD")) {
            return new UploadHandler();

        } else if (TextUtils.equals(action, "CANCEL")) {
            return new CancelHandler();

        } else if (TextUtils.equals(action, "CHECK")) {
            return new CheckHandler();

        } else if (TextUtils.equals(action, "DELETE")) {
            return new DeleteHandler();

        } else if (TextUtils.equals(action, "EMAIL")) {
           return null;

        } else if (TextUtils.equals(action, "RESTORE")) {
            return new RestoreHandler();

        }
        return null;
    }

    /**
     * Clearing first leaves at most one sticky event on the bus, so a new request replaces any
     * earlier request or status event of any type.
     */
    private static void postCheck(CheckEvent event) {
        getBus().removeAllStickyEvents();
        getBus().postSticky(event);
    }

    /**
     * The same clear-then-post step as postCheck, typed for delete events.
     */
    private static void postDelete(DeleteEvent event) {
        getBus().removeAllStickyEvents();
        getBus().postSticky(event);
    }

    private static void postRestore(RestoreEvent event) {
        getBus().removeAllStickyEvents();
        getBus().postSticky(event);
    }


    private static void postUpload(UploadEvent event) {
        getBus().removeAllStickyEvents();
        getBus().postSticky(event);
    }

    /**
     * Requests travel on the shared bus, not in intent extras. The request is posted before the
     * service is started, and the handler reads it back with getStickyEvent. If the service starts
     * without a matching request, the handler posts an error event instead.
     */
    public static void startCheck(Context context, Drive drive) {
        CheckEvent event = new CheckRequest(drive);
        postCheck(event);
        Intent intent = new Intent(context, DriveService.class);
        intent.setAction("CHECK");
        context.startService(intent);

    }

    /**
     * The request carries only the Drive client; DeleteHandler reads it back from the bus.
     */
    public static void startDelete(Context context, Drive drive) {
        DeleteEvent event = new DeleteRequest(drive);
        postDelete(event);
        Intent intent = new Intent(context, DriveService.class);
        intent.setAction("DELETE");
        context.startService(intent);
    }


    /**
     * The account is the one that RestoreHandler clears and imports into.
     */
    public static void startRestore(Context context, Drive drive, Account account) {
        RestoreEvent event = new RestoreRequest(drive, account);
        postRestore(event);
        Intent intent = new Intent(context, DriveService.class);
        intent.setAction("RESTORE");
        context.startService(intent);
    }

    /**
     * Only one request waits on the bus at a time. For example, startCheck followed at once by
     * uploadBackup leaves only the UploadRequest, so the queued CHECK handler finds no
     * CheckRequest and posts CheckErrorEvent.
     */
    public static void uploadBackup(Context context, Drive drive, ArrayList<Account> accounts) {
        UploadEvent event = new UploadRequest(drive, accounts);
        postUpload(event);
        Intent intent = new Intent(context, DriveService.class);
        intent.setAction("UPLOAD");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("onHandleIntent", "intent: " + intent);
        // A null handler leaves the intent unhandled, and the worker moves on to the next queued
        // intent.
        TaskHandler intentHandler = createHandler(intent.getAction());
        Log.i("onHandleIntent", "intentHandler: " + intentHandler);
        if (intentHandler != null) {
            // mActiveHandler is written under the same monitor that onStartCommand locks, so a
            // cancel sees either the running handler or null. It is cleared once handle returns.
            synchronized (this) {
                mActiveHandler = intentHandler;
            }
            final DriveService service = this;
            // handle runs synchronously on this worker thread. The next queued intent starts only
            // after it returns, even if its callbacks have already stopped the service.
            intentHandler.handle(this, intent, new FinishListener() {
                @Override
                public void onFinished() {
                    service.stopSelf();
                }
            });
            synchronized (this) {
                mActiveHandler = null;
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("OnStarCommand", "called");
        Log.i("OnStarCommand", "mActiveHandler: " + mActiveHandler);
        // CANCEL is handled here, on the main thread, because the worker thread is busy inside the
        // active handler and a queued CANCEL intent would only run after that handler returned.
        // When a handler is active it is cancelled here. CANCEL then goes to the queue as well and
        // reaches CancelHandler, so its start id, the newest, is the one that stops the service.
        if (TextUtils.equals(intent.getAction(), "CANCEL")) {
            synchronized (this) {
                if (mActiveHandler != null) {
                    mActiveHandler.cancel();
                    mActiveHandler = null;
                }
            }
        }
        // super queues every intent, CANCEL included, for onHandleIntent and returns the
        // IntentService start mode.
        int returnV = super.onStartCommand(intent, flags, startId);
        Log.i("OnStarCommand", "returnV: " + returnV);
        return returnV;
    }


    /**
     * An inner class, so subclasses can reach the service. Each instance serves a single intent
     * and is dropped once handle returns.
     */
    public abstract class TaskHandler {
        private final EventBus bus;
        /**
         * Written by cancel on the main thread and read on the worker thread, hence volatile.
         */
        protected volatile boolean aborted;

        protected TaskHandler() {
            bus = getBus();
            aborted = false;
        }

        public abstract void cancel();

        /**
         * Drops every sticky event on the bus, including a pending request of another type.
         */
        protected void resetBus() {
            bus.removeAllStickyEvents();
        }

        /**
         * Runs on the worker thread. Each implementation reads its request from the bus before its
         * first postEvent and reports its state through postEvent.
         */
        public abstract void handle(final Context context, Intent intent, final FinishListener listener);

        /**
         * Follows the same clear-then-post rule as the static helpers. After an abort the post
         * still goes out; the flag only adds an error log line.
         */
        protected void postEvent(final Event event) {
            if (aborted) {
                LogUtils.logError("UploadPhonebbok", "tried to post on bus after aborting");
            }
            bus.removeAllStickyEvents();
            bus.postSticky(event);
        }

    }


    private final class UploadHandler extends TaskHandler {
        private UploadHandler() {
        }

        @Override
        public void cancel() {
            aborted = true;
            resetBus();
        }

        @Override
        public void handle(final Context context, Intent intent, final FinishListener listener) {
            // Read before the begin event, because postEvent clears all sticky events and the
            // request along with them.
            final UploadRequest event = getBus().getStickyEvent(UploadRequest.class);
            postEvent(new UploadBeginEvent());
            // With no request, the begin event is followed straight away by an error, and no
            // contacts are read.
            if (event == null) {
                LogUtils.logVerbose("UploadPhonebbok", "No add request");
                UploadErrorEvent e = new UploadErrorEvent(new IllegalArgumentException("No add request"));
                postEvent(e);
            } else {
                ContactsSelection contactList = null;
                try {
                    EventPoster.postMessage(context,
                            context.getString(R.string.ga_category_upload),
                            context.getString(R.string.ga_action_started));

                    final Drive drive = event.getDrive();
                    event.prepare();

                    // Only logged; this string does not reach the Drive upload.
                    final String contactData = "unique";
                    String fileName = String.format("Creating backup %s", contactData);
                    LogUtils.logInfo("UploadPhonebbok", fileName);

                    contactList = new ContactsSelection(context);
                    int position = 0;
                    int total = 0;

                    ArrayList<String> vcardList = null;
                    // When the query fails, nothing is uploaded and only a log line marks it. The
                    // selection is still closed and a check is still queued.
                    if (contactList.queryVisible(null, null)) {
                        total = contactList.getCount();
                        // A float count makes position / count a floating division. With 0
                        // contacts, 0 / 0f is NaN and Math.round(NaN) returns 0, so the first
                        // event reads 0 rather than throwing.
                        final float count = total;

                        postEvent(new UploadProgressEvent("PREPARING",
                                Math.round(position / count * 100f)));
                        vcardList = new ArrayList<String>();
                        while (contactList.moveToNext()) {
                            vcardList.add(contactList.getVcard());

                            position++;

                            // Progress is reported on every 25th contact. For 200 contacts,
                            // position 50 gives round(50 / 200f * 100) = 25.
                            if (position % 25 == 0) {
                                postEvent(new UploadProgressEvent("PREPARING",
                                        Math.round(position / count * 100f)));
                            }
                        }
                        // Always posted after the loop, so the preparing phase ends at 100 even
                        // when the count is not a multiple of 25.
                        postEvent(new UploadProgressEvent("PREPARING", 100));
                        // The abort flag is checked only once, after every vCard has been read, so
                        // a cancel during the loop still reads all contacts first.
                        if (!aborted) {
                            // Both the error and the completion callback call listener.onFinished,
                            // which stops the service.
                            DriveUtils.uploadBackup(drive, vcardList, new DriveUtils.ErrorCallback() {
                                @Override
                                public void onError(Exception e) {
                                    postEvent(new UploadErrorEvent(e));
                                    listener.onFinished();
                                }
                            }, new DriveUtils.BackupCallback() {
                                @Override
                                public void onProgress(String type, int progress) {
                                    Log.i("UploadPhonebbok", "onProgress type: " + type + " : " + progress);
                                    postEvent(new UploadProgressEvent(type, progress));

                                }

                                @Override
                                public void onComplete(boolean isSucces) {
                                    postEvent(new UploadDoneEvent());
                                    EventPoster.postMessage(context,
                                            context.getString(R.string.ga_category_upload),
                                            context.getString(R.string.ga_action_finished));

                                    // Stores the finish time under LAST_BACKUP in the preferences
                                    // file named by CheckBackups.NOTIFICATION_ACTION. commit
                                    // writes synchronously, before the service is told to stop.
                                    final SharedPreferences prefs = context.getSharedPreferences(CheckBackups.NOTIFICATION_ACTION, Context.MODE_PRIVATE);
                                    final SharedPreferences.Editor editor = prefs.edit();
                                    editor.putLong("LAST_BACKUP", System.currentTimeMillis());
                                    editor.commit();
                                    listener.onFinished();
                                }
                            });
                        } else {
                            Exception e = new Exception("aborted");
                            postEvent(new UploadErrorEvent(e));
                        }

                    } else {
                        LogUtils.logVerbose("UploadPhonebbok", "failed to init vcardList");
                    }
                    contactList.close();

                    // Reached whether or not contacts were found. It queues a CHECK intent that
                    // the worker runs after this handler returns, and its CheckRequest replaces
                    // whatever sticky event is on the bus.
                    DriveService.startCheck(context, drive);
                } catch (Exception e) {
                    e.printStackTrace();
                    // contactList is still null if the failure came before the selection was
                    // built.
                    if (contactList != null) {
                        contactList.close();
                    }
                    postEvent(new UploadErrorEvent(e));
                }
            }
        }

    }

    /**
     * cancel is empty here, and handle only clears the bus, so this handler has no work to
     * interrupt.
     */
    private final class CancelHandler extends TaskHandler {

        private CancelHandler() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void handle(final Context context, Intent intent, final FinishListener listener) {
            // An active handler was already aborted in onStartCommand, so only the bus is reset.
            resetBus();
        }

    }


    private final class CheckHandler extends TaskHandler {
        private CheckHandler() {
        }

        @Override
        public void cancel() {
            aborted = true;
            resetBus();
        }

        @Override
        public void handle(final Context context, Intent intent, final FinishListener listener) {
            // As in upload, the request is read before the begin event clears the bus.
            final CheckRequest event = getBus().getStickyEvent(CheckRequest.class);
            if (event == null) {
                LogUtils.logVerbose("UploadPhonebbok", "No check request 2");
            }
            postEvent(new CheckBeginEvent());
            if (event == null) {
                LogUtils.logVerbose("UploadPhonebbok", "No check request");
                CheckErrorEvent e = new CheckErrorEvent(new IllegalArgumentException("No check request"));
                postEvent(e);
            } else {
                try {

                    Log.i("CheckIntentHandler", "CheckBegin");
                    EventPoster.postMessage(context,
                            context.getString(R.string.ga_category_check),
                            context.getString(R.string.ga_action_started));
                    Drive drive = event.getDrive();

                    // onResult posts the value and then the done event. Because each post clears
                    // the previous sticky event, only CheckDoneEvent stays sticky, and the value
                    // reaches only subscribers that were live at the time.
                    DriveUtils.checkBackup(drive, new DriveUtils
                            .ErrorCallback() {
                        @Override
                        public void onError(Exception e) {
                            Log.i("onError", "e: " + e.getMessage());
                            postEvent(new CheckErrorEvent(e));
                        }
                    }, new DriveUtils.FileCheckCallback() {
                        @Override
                        public void onResult(boolean hasBackup, String date) {
                            Log.i("onSuccess", "hasBackup: " + hasBackup);
                            postEvent(new CheckValueEvent(hasBackup, date));
                            postEvent(new CheckDoneEvent());
                            EventPoster.postMessage(context,
                                    context.getString(R.string.ga_category_check),
                                    context.getString(R.string.ga_action_finished));
                        }
                    });

                } catch (Exception e) {
                    Log.i("CheckIntentHandler", "e: " + e.getMessage());
                    e.printStackTrace();
                    postEvent(new CheckErrorEvent(e));
                }
            }
        }

    }

    private final class DeleteHandler extends TaskHandler {
        private DeleteHandler() {
        }

        @Override
        public void cancel() {
            aborted = true;
            resetBus();
        }


        @Override
        public void handle(final Context context, Intent intent, final FinishListener listener) {
            // Read before DeleteBeginEvent clears the bus, which would otherwise drop the request.
            final DeleteRequest event = getBus().getStickyEvent(DeleteRequest.class);
            postEvent(new DeleteBeginEvent());
            if (event == null) {
                LogUtils.logVerbose("UploadPhonebbok", "No deleteRequest request");
                CheckErrorEvent e = new CheckErrorEvent(new IllegalArgumentException("No deleteRequest request"));
                postEvent(e);
            } else
                try {
                    EventPoster.postMessage(context,
                            context.getString(R.string.ga_category_delete),
                            context.getString(R.string.ga_action_started));
                    final Drive drive = event.getDrive();
                    // onDone passes the flag from DriveUtils into DeleteDoneEvent, and the
                    // finished message is sent only there.
                    DriveUtils.deleteBackup(drive, new DriveUtils.ErrorCallback() {
                        @Override
                        public void onError(Exception e) {
                            Log.i("onError", "e: " + e.getMessage());
                            postEvent(new CheckErrorEvent(e));
                        }
                    }, new DriveUtils.DeleteCallback() {
                        @Override
                        public void onDone(boolean done) {
                            Log.i("onSuccess", "deleted: " + done);
                            postEvent(new DeleteDoneEvent(done));
                            EventPoster.postMessage(context,
                                    context.getString(R.string.ga_category_delete),
                                    context.getString(R.string.ga_action_finished));
                        }
                    });
                    // Queues a CHECK so the backup state is read again once this handler returns.
                    // Its request replaces the sticky delete event on the bus.
                    DriveService.startCheck(context, drive);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures thrown out of the try are reported as DeleteFailureEvent.
                    postEvent(new DeleteFailureEvent(e));
                }
        }
    }

    private final class RestoreHandler extends TaskHandler {
        private RestoreHandler() {
        }

        @Override
        public void cancel() {
            aborted = true;
            resetBus();
        }


        @Override
        public void handle(final Context context, Intent intent, final FinishListener listener) {
            // Read before RestoreBeginEvent clears the bus.
            final RestoreRequest event = getBus().getStickyEvent(RestoreRequest.class);
            postEvent(new RestoreBeginEvent());
            if (event == null) {
                LogUtils.logVerbose("UploadPhonebbok", "No r request");
                RestoreErrorEvent e = new RestoreErrorEvent(new IllegalArgumentException("No r request"));
                postEvent(e);
            } else
                try {
                    // The manager is built before the start message, so a failure here is reported
                    // as a RestoreErrorEvent and no started message is sent.
                    final ContactsManager manager = new ContactsManager(context);

                    EventPoster.postMessage(context,
                            context.getString(R.string.ga_category_restore),
                            context.getString(R.string.ga_action_started));

                    final Drive drive = event.getDrive();
                    final Account account = event.getAccount();
                    // Download progress is forwarded unchanged as RestoreProgressEvent with the
                    // same type and value.
                    DriveUtils.downloadBackup(drive, null, null, new DriveUtils.ErrorCallback() {
                        @Override
                        public void onError(Exception e) {
                            postEvent(new RestoreErrorEvent(e));
                        }
                    }, new DriveUtils.RestoreCallback() {
                        @Override
                        public void onProgress(String type, int progress) {
                            postEvent(new RestoreProgressEvent(type, progress));
                        }

                        @Override
                        public void onComplete(ArrayList<String> backupData) {
                            // When backupData is null, the wipe and the import are both skipped,
                            // but RestoreDoneEvent below is still posted.
                            if (backupData != null) {
                                LogUtils.logInfo("UploadPhonebbok", "remove all contacts from phonebook");
                                RestoreProgressEvent e = new RestoreProgressEvent("REMOVING_CONTACTS", -1);
                                postEvent(e);
                                // The account's existing contacts are removed through the manager
                                // before any vCard is imported.
                                manager.deleteContacts(account, new ContactsManager.ProgressListener() {
                                    @Override
                                    public void onProgress(int finishedItems, int totalItems) {
                                        // The float cast avoids integer division: 3 of 8 contacts
                                        // gives round(37.5) = 38.
                                        postEvent(new RestoreProgressEvent("REMOVING_CONTACTS_PROGRESS",
                                                Math.round((float) finishedItems / totalItems * 100f)));
                                    }
                                });

                                LogUtils.logInfo("UploadPhonebbok", "restoring vcards");
                                // The importer is bound to the same account that was just cleared.
                                ContactVcardImporter contactVcardImporter =
                                        new ContactVcardImporter(context, account);
                                int position = 0;
                                int total = backupData.size();
                                final float count = total;
                                Iterator i = backupData.iterator();
                                // The first event reads 0. An empty backup makes 0 / 0f NaN, which
                                // Math.round turns into 0.
                                postEvent(new RestoreProgressEvent("RESTORING", Math.round(position / count * 100f)));
                                while (i.hasNext()) {
                                    position++;

                                    // A vCard that fails to import is printed and skipped, so one
                                    // bad card stops neither the rest nor the done event.
                                    try {
                                        contactVcardImporter.importVcard((String) i.next());
                                    } catch (Exception ignored) {
                                        ignored.printStackTrace();

                                    }

                                    // report progress every 25 contacts
                                    if (position % 25 == 0) {
                                        // For 60 cards, position 25 gives round(25 / 60f * 100) =
                                        // 42. Unlike upload, no closing 100 event follows the
                                        // loop; RestoreDoneEvent comes next instead.
                                        postEvent(new RestoreProgressEvent("RESTORING", Math.round(position / count * 100f)));
                                    }
                                }
                                EventPoster.postMessage(context,
                                        context.getString(R.string.ga_category_restore),
                                        context.getString(R.string.ga_action_finished));
                            }
                            postEvent(new RestoreDoneEvent());
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown out of this try, from the manager, the start message or
                    // the download call, end as a RestoreErrorEvent.
                    e.printStackTrace();
                    postEvent(new RestoreErrorEvent(e));
                }
        }
    }
}
