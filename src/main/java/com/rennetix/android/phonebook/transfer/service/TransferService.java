/*
 * Runs phonebook transfer, retry and clear requests as queued intents on the IntentService worker
 * thread, one at a time, choosing the operation from the intent action. The static helpers build
 * those intents with the source device as an extra. A transfer reads the phonebook size and then
 * every vCard through PhonebookClient, and reports each step as a sticky event on one shared
 * EventBus. A CLEAR reaches the running operation from onStartCommand through currentOperation,
 * which both threads touch under the service lock. A retry restarts Bluetooth and then queues a
 * new transfer.
 */
package com.rennetix.android.phonebook.transfer.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import client.PhonebookClient;
import events.ErrorEvent;
import events.PhonebookEvent;
import events.PhonebookPulledEvent;
import events.PhonebookSizeEvent;
import events.ProgressEvent;
import events.RetryEvent;
import events.SourceDeviceEvent;
import events.TransferEvent;
import org.greenrobot.eventbus.EventBus;
import app.transfer.BluetoothUtils;
import app.transfer.EventPoster;
import app.transfer.LogUtils;

import com.rennetix.android.phonebook.transfer.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TransferService extends IntentService {

	private static final String TAG = "TransferService";

	public static enum TransferState { RETRY, PAIRING, PULL_SIZE, PULL_PHONEBOOK, PROCESSING, DONE, ERROR; }

	//actions
	private static final String ACTION_RETRY = "RETRY";
	private static final String ACTION_TRANSFER = "TRANSFER";
	private static final String ACTION_CLEAR = "CLEAR";

	//service params
	public static final String EXTRA_SOURCE_DEVICE = "SOURCE_DEVICE";

	/**
	 * Built lazily by getBus; volatile so that the unlocked check on any thread sees a fully built
	 * instance.
	 */
	private static volatile EventBus bus;

	/** Currently running operation, or null if none is running. */
	private volatile TransferTask currentOperation;

	public TransferService() {
		super("TransferService");
	}

	public static EventBus getBus() {
		// Double-checked locking: the outer check skips the lock once the bus exists, and the
		// inner check stops two threads that both saw null from creating two buses.
		if (bus == null) {
			synchronized (TransferService.class) {
				if (bus == null) {
					bus = new EventBus();
				}
			}
		}
		return bus;
	}

	/**
	 * Cancels the running operation and clears pending events.
	 */
	public static void stop(Context context) {
		// onStartCommand sees this CLEAR on the main thread before it is queued, which is how it
		// can cancel an operation that is still running.
		Intent intent = new Intent(context, TransferService.class);
		intent.setAction(ACTION_CLEAR);

		context.startService(intent);
	}

	/**
	 * Issues service to retry transfer on the supplied paired device.
	 */
	public static void retry(Context context, BluetoothDevice device) {
		Intent intent = new Intent(context, TransferService.class);
		intent.setAction(ACTION_RETRY);
		intent.putExtra(EXTRA_SOURCE_DEVICE, device);

		context.startService(intent);
	}

	/**
	 * Issues service to initiate transfer on the supplied paired device.
	 */
	public static void transfer(Context context, BluetoothDevice device) {
		Intent intent = new Intent(context, TransferService.class);
		intent.setAction(ACTION_TRANSFER);
		intent.putExtra(EXTRA_SOURCE_DEVICE, device);

		context.startService(intent);
	}

	/**
	 * Creates operation based on the supplied action.
	 */
	private TransferTask createOperation(String action) {
		// A null or unknown action returns null, and onHandleIntent then does nothing.
		if (TextUtils.equals(action, ACTION_TRANSFER)) {
			return new TransferOperation();
		}

		if (TextUtils.equals(action, ACTION_RETRY)) {
			return new RetryOperation();
		}

		if (TextUtils.equals(action, ACTION_CLEAR)) {
			return new ClearOperation();
		}

		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The worker thread handles one intent at a time, so operations never run concurrently and
		// a queued RETRY or TRANSFER waits for the current one.
		final TransferTask operation = createOperation(intent.getAction());

		if (operation != null) {
			// Setting this under the same lock that onStartCommand takes means a CLEAR either
			// finds this operation and cancels it, or finds null.
			synchronized (this) {
				currentOperation = operation;
			}

			operation.execute(this, intent);

			// Cleared once execute returns, so a later CLEAR does not cancel a task that has
			// already ended.
			synchronized (this) {
				currentOperation = null;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread while onHandleIntent holds the worker. A queued
		// CLEAR would wait until the transfer ended, so the running operation is cancelled here.
		if (TextUtils.equals(intent.getAction(), ACTION_CLEAR)) {
			Log.i(TAG, "ACTION_CLEAR");

			synchronized (this) {
				if (currentOperation != null) {
					currentOperation.cancel();

					// The CLEAR is still queued, so ClearOperation runs afterwards and its start id,
					// the newest, is the one that stops the service.
					return super.onStartCommand(intent, flags, startId);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Task executed by this service.
	 */
	public static abstract class TransferTask {

		/**
		 * Every task shares the single static bus, so one task's removeAllStickyEvents drops another's
		 * pending events.
		 */
		private final EventBus bus;

		/**
		 * Written by cancel on the main thread and read on the worker. Tasks only test it between
		 * steps, so a blocking client call finishes before the abort takes effect.
		 */
		protected volatile boolean aborted = false;

		protected TransferTask() {
			this.bus = getBus();
		}

		/**
		 * Launches task.
		 */
		public abstract void execute(Context context, Intent intent);

		/**
		 * Stops task.
		 */
		public abstract void cancel();

		/**
		 * Clears pending events on the bus.
		 */
		protected void finish() {
			bus.removeAllStickyEvents();
		}

		/**
		 * Clears pending events and posts the event to bus.
		 */
		protected void postEvent(TransferEvent event) {

			if (aborted) {
				LogUtils.logError(TAG, "tried to post on bus after aborting");
			}

			// Removing every sticky event first leaves only the newest event on the bus, so a
			// subscriber that registers late gets just the current state. The event is posted even
			// after an abort; the abort is only logged.
			bus.removeAllStickyEvents();
			bus.postSticky(event);
		}
	}

	/**
	 * Main transfer operation implementation.
	 */
	private final static class TransferOperation extends TransferTask {

		private final static String TAG = LogUtils.truncateTag("TransferHandler");

		@Override
		public void cancel() {
			// The worker sees the flag at its next check and throws TransferAbortedException.
			// finish clears the sticky events straight away on the calling thread.
			aborted = true;

			finish();
		}

		@SuppressLint("MissingPermission")
		@Override
		public void execute(Context context, Intent intent) {
			PhonebookClient client = null;
			Integer phonebookSize = 0;
			final List<String> vCards = new LinkedList<String>();
			// Rounded percent at which the last ProgressEvent was posted.
			int progressStep = 0;
			int currentTotal = 0;
			BluetoothDevice sourceDevice = intent.getParcelableExtra(EXTRA_SOURCE_DEVICE);

			try {
				EventPoster.postMessage(context,
						context.getString(R.string.ga_category_transfer),
						context.getString(R.string.ga_action_started)
				);

				if (sourceDevice == null) {
					throw new TransferSetupException("No source device");
				}

				postEvent(new SourceDeviceEvent(sourceDevice));

				BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(context);
				if (bluetoothAdapter == null) {
					throw new TransferSetupException("No bluetooth adapter found");
				}
				if (aborted) {
					throw new TransferAbortedException("aborting transfer");
				}

				//if already discovering -- cancel
				if (bluetoothAdapter.isDiscovering()) {
					bluetoothAdapter.cancelDiscovery();
				}

				//create client
				client = new PhonebookClient(bluetoothAdapter, sourceDevice);

				if (aborted) {
					throw new TransferAbortedException("aborting transfer");
				}

				//get phonebook size
				phonebookSize = client.getSize();
				//validate phonebook size
				if (phonebookSize < 0) {
					// A negative size means the query failed, and zero means the phonebook is
					// empty. Both end in handleError with an ErrorEvent.
					throw new PhonebookDataException("failed to get bluetooth phonebook size");
				}
				if (phonebookSize == 0) {
					throw new PhonebookDataException("NO_CONTACTS");
				}
				if (aborted) {
					throw new TransferAbortedException("aborting transfer");
				}
				postEvent(new PhonebookSizeEvent(sourceDevice, phonebookSize));

				//on has next
				while (client.hasNext()) {
					final String vCard;
					Log.i(TAG, "Has Next");
					vCard = client.nextVcard();
					Log.i(TAG, "Vcard: " + vCard);
					if (vCard == null) {
						throw new PhonebookDataException("failed to get bluetooth phonebook vcard");
					}

					vCards.add(vCard);

					if (aborted) {
						throw new TransferAbortedException("aborting transfer");
					}

					// The multiplication is done in double, so an int product can't overflow. For
					// example, 1 of 3 cards gives 33.33.
					final double percent = (double) vCards.size() * 100 / phonebookSize;

					final int roundedPercent = (int) Math.round(percent);
					// With 3 cards the steps are 33, 67 and 100, and each is posted. With 1000
					// cards, card 1 gives 0.1, which rounds to 0 and is skipped, while card 5
					// gives 0.5, which rounds to 1 and is posted. At 100 or more, every card is
					// posted.
					if (roundedPercent > progressStep || roundedPercent >= 100) {
						progressStep = roundedPercent;

						postEvent(new ProgressEvent(sourceDevice, vCards.size(), phonebookSize));
					} else {
						LogUtils.logVerbose(TAG, "Skipping progress notification");
					}
				}

				if (aborted) {
					throw new TransferAbortedException("aborting transfer");
				}
				client.close();
				// Setting the field to null after closing stops the finally block from closing the
				// client a second time.
				client = null;



				postEvent(new PhonebookPulledEvent(sourceDevice));
				if (aborted) {
					throw new TransferAbortedException("aborting transfer");
				}



				// For example, 48 cards pulled against a reported size of 50 throws a mismatch
				// whose count is 48 - 50 = -2.
				if (vCards.size() + currentTotal + currentTotal != phonebookSize) {
					throw new PhonebookSizeMismatchException("Unexpected phonebook size", vCards.size() - phonebookSize);
				}

				//to be sure create new array
				final List<String> changesList = new ArrayList<String>(vCards);

				postEvent(new PhonebookEvent(sourceDevice, changesList));

				EventPoster.postMessageWithValue(context,
						context.getString(R.string.ga_category_transfer),
						context.getString(R.string.ga_action_finished),
						vCards.size()
				);
			} catch (TransferSetupException e) {
				handleError(e, context, sourceDevice);
			} catch (PhonebookDataException e) {
				handleError(e, context, sourceDevice);
			} catch (PhonebookSizeMismatchException e) {
				handleError(e, context, sourceDevice);
			} catch (TransferAbortedException e) {
				// This path posts no ErrorEvent. finish clears the sticky events, so subscribers
				// are left with nothing pending.
				e.printStackTrace();
				finish();

				LogUtils.logVerbose(TAG, e.getMessage());
				EventPoster.postMessage(context,
						context.getString(R.string.ga_category_transfer),
						context.getString(R.string.ga_action_aborted)
				);
			} finally {
				// Closes the client on every exit where it is still open, including runtime
				// exceptions that no catch handles.
				if (client != null) {
					client.close();
				}
			}
		}

		/**
		 * The count sent to analytics is null unless the exception is a
		 * PhonebookSizeMismatchException. The ErrorEvent becomes the only sticky event on the bus.
		 */
		private void handleError(TransferException ex, Context context, BluetoothDevice sourceDevice) {
			ex.printStackTrace();

			EventPoster.postMessageWithValue(context,
					context.getString(R.string.ga_category_transfer),
					context.getString(R.string.ga_action_error),
					ex.getCount()
			);
			EventPoster.postError(context, ex);
			postEvent(new ErrorEvent(sourceDevice, ex));

			LogUtils.logVerbose(TAG, ex.getMessage());
		}
	}

	/**
	 * Restarts Bluetooth and issues Operation.
	 * Uses GA to report.
	 */
	private final static class RetryOperation extends TransferTask {

		/**
		 * A CLEAR arriving during a retry keeps it from queuing the new transfer.
		 */
		@Override
		public void cancel() {
			aborted = true;
		}

		@Override
		public void execute(Context context, Intent intent) {
			//report
			EventPoster.postMessage(context,
					context.getString(R.string.ga_category_transfer),
					context.getString(R.string.ga_action_retry)
			);

			// A null device still posts RetryEvent and queues a transfer, whose TransferOperation
			// then fails with TransferSetupException.
			BluetoothDevice sourceDevice = intent.getParcelableExtra(EXTRA_SOURCE_DEVICE);

			//send event
			postEvent(new RetryEvent(sourceDevice));

			BluetoothUtils.restartBluetooth(context);

			// Queues a fresh TRANSFER intent, which runs after this one on the same worker thread,
			// unless a CLEAR has cancelled the retry.
			if (!aborted) {
				TransferService.transfer(context, sourceDevice);
			}
		}
	}

	/**
	 * Clears pending bus events.
	 */
	private final static class ClearOperation extends TransferTask {

		@Override
		public void cancel() {
			//no-op
		}

		@Override
		public void execute(Context context, Intent intent) {
			// A CLEAR queues behind the cancelled operation, so this runs after that operation
			// returns and removes any sticky event it posted late.
			finish();
		}
	}

	public static class TransferException extends Exception {

		/**
		 * Null unless the two-argument constructor set it.
		 */
		private Integer count;

		public TransferException(String detailMessage) {
			super(detailMessage);
		}

		public TransferException(String detailMessage, Integer count) {
			super(detailMessage);
			this.count = count;
		}

		public Integer getCount() {
			return this.count;
		}
	}

	public static final class TransferSetupException extends TransferException {
		public TransferSetupException(String detailMessage) {
			super(detailMessage);
		}
	}

	public static final class TransferAbortedException extends TransferException {
		public TransferAbortedException(String detailMessage) {
			super(detailMessage);
		}
	}

	public static final class PhonebookDataException extends TransferException {
		public PhonebookDataException(String detailMessage) {
			super(detailMessage);
		}
	}

	public static final class PhonebookSizeMismatchException extends TransferException {
		/**
		 * The count is the number of cards pulled minus the reported phonebook size.
		 */
		public PhonebookSizeMismatchException(String detailMessage, Integer count) {
			super(detailMessage, count);
		}
	}
}
