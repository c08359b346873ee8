/*
 * Runs one phonebook copy from the Bluetooth source device named in the launch intent into a
 * chosen contacts account, driven by events on TransferService's and AddService's buses. onStart
 * registers with both buses and, once per activity, starts reading from the device; onStop
 * unregisters. A PhonebookEvent asks the user to continue. That leads through the permission
 * request (10001), the settings screen (10002) and the account chooser (10003) to startAdding,
 * which hands the phonebook from the sticky event to AddService. Add results end in a done dialog,
 * with an optional interstitial ad before the contacts list, or in a write-error dialog. The
 * transferRequested and exitWithoutAsking flags decide whether Back warns first.
 */
package com.rennetix.android.phonebook.transfer.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.AccountPicker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.rennetix.android.phonebook.transfer.PhonebookTransferApplication;
import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.service.AddService;
import com.rennetix.android.phonebook.transfer.service.TransferService;

import accounts.AccountResolver;

import events.AddFinishedEvent;
import events.AddErrorEvent;
import events.AddStartedEvent;

import fragments.ReadWriteFragment;

import app.transfer.InstallationId;
import app.transfer.LogUtils;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import events.ErrorEvent;
import events.PhonebookEvent;
import events.SourceDeviceEvent;

public class ReadWriteActivity extends SingleFragmentActivity implements ReadWriteFragment.Listener {

    // Stores the selected source device
    private BluetoothDevice sourceDevice;
    // Contact account selected by user
    private Account account;

    /**
     * Set once TransferService.transfer has been called in onStart; it is saved and restored so
     * that a recreated activity does not start a second read.
     */
    private boolean startRequested;
    /**
     * Set when adding starts, in startAdding or on AddStartedEvent; while it is set,
     * showExitWarning shows the warning instead of leaving.
     */
    private boolean transferRequested;

    /**
     * True from an ErrorEvent until the next SourceDeviceEvent; the Retry button acts only while
     * it is set.
     */
    private boolean readErrorOccurred;
    /**
     * Set once adding has finished or failed, or no phonebook was found; from then on, Back leaves
     * without the warning.
     */
    private boolean exitWithoutAsking;

    /**
     * Each dialog below is built the first time it is needed and then reused, so its buttons are
     * fixed at that point; only retryDialog has its message reset on each event.
     */
    private AlertDialog waitDialog;
    private AlertDialog writeErrorDialog;
    private AlertDialog exitDialog;
    private AlertDialog accessDeniedDialog;
    private AlertDialog copyMessageDialog;
    AlertDialog transferDoneDialog;
    private AlertDialog retryDialog;

    /**
     * Attached to the interstitial just before it is shown; see onCreate for what dismissal and
     * failure do.
     */
    private FullScreenContentCallback adListener;


    /**
     * Holds a loaded ad; it is null while loading, after a failed load, and once the ad has been
     * shown.
     */
    InterstitialAd interstitialAd;
    // Request Contacts Access Permission
    private void startAccountSelection(boolean mustAsk) {
        // With the permissions held, shows a non-cancellable wait dialog and opens the chooser
        // limited to the com.google account type; its answer arrives in onActivityResult as 10003.
        // Without them, mustAsk true requests all three permissions, answered as 10001, while
        // false finishes, which is what happens on return from the settings screen.
        boolean permissionGranted = InstallationId.hasAccountPermissions(this);

        if (permissionGranted) {
            if (waitDialog == null) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                        new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                        .setTitle(R.string.read_finished)
                        .setCancelable(false);
                waitDialog = builder.create();
                // The wait view is set after create, on the dialog kept in the field, so later
                // calls just show it again.
                waitDialog.setView(getLayoutInflater()
                        .inflate(R.layout.wait_view, null));
            }
            waitDialog.show();

            Intent intent = AccountPicker.newChooseAccountIntent(null,
                    null,
                    new String[] { "com.google" }, true,
                    null, null,
                    null, null);
            startActivityForResult(intent, 10003);
        } else {
            if (mustAsk) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS },
                        10001);
            } else {
                finish();
            }
        }
    }

    /** Builds an Ad request. */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * onCreate reads this same KEY_SOURCE_DEVICE extra and finishes if it is missing.
     */
    public static Intent createIntent(Context context, BluetoothDevice sourceDevice) {
        Intent intent = new Intent(context, ReadWriteActivity.class);
        intent.putExtra("KEY_SOURCE_DEVICE", sourceDevice);
        return intent;
    }

    @Override
    protected Fragment createFragment() { return ReadWriteFragment.newInstance(); }

    private void showExitWarning() {
        // Yes navigates up; No only closes the dialog.
        if (exitDialog == null) {
            exitDialog = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                    .setTitle(R.string.title_dialog_add_exit_warning)
                    .setMessage(R.string.message_dialog_add_exit_warning)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSupportNavigateUp();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }

        // The warning appears only while adding has been requested and it is not already showing;
        // otherwise Back uses the base behavior, which navigates up when a parent activity is
        // declared.
        if (!exitDialog.isShowing() && transferRequested) {
            exitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Adding needs the phonebook from a PhonebookEvent. AddService is given the account field,
     * which the only caller sets just before this call.
     */
    private void startAdding(Account account) {
        // The phonebook comes from the sticky PhonebookEvent kept on TransferService's bus, so it
        // does not depend on the earlier event handler having stored anything.
        PhonebookEvent event = TransferService.getBus().getStickyEvent(PhonebookEvent.class);
        Log.i("startAdding", "event: " + event);
        if (event != null && event.getPhonebook() != null) {
            // Reading is stopped before adding begins, and the flag is set so that Back will warn
            // from now on.
            TransferService.stop(this);
            transferRequested = true;
            AddService.startAdd(this, this.account, event.getPhonebook(), null);
        } else {
            // With no phonebook there is nothing to add, so the exit warning is turned off and the
            // write-error dialog, whose OK finishes, is shown.
            exitWithoutAsking = true;
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            if (writeErrorDialog == null) {
                writeErrorDialog = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                        .setTitle(R.string.write_error)
                        .setMessage(R.string.write_error_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create();
            }
            writeErrorDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("onActivityResult...", "requestCode: " + requestCode);

        // 10002 is the return from the app settings screen, which gives no result of its own
        // (RESULT_CANCELED). It always retries, with mustAsk false, so a still-denied permission
        // finishes instead of asking again.
        if (requestCode == 10002) {
            Log.i("onActivityResult...", "resultCode: " + resultCode);
            Log.i("onActivityResult...", "RESULT_OK: " + Activity.RESULT_OK);
            startAccountSelection(false);
        } else if (requestCode == 10003) {
            // The chooser has returned either way, so the wait dialog opened in
            // startAccountSelection is closed before branching.
            if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();

            if (resultCode == Activity.RESULT_OK) {
                System.out.println();
                System.out.println();
                // The name and type returned by the chooser form an Account, which is passed
                // through AccountResolver; the result is stored in the field that startAdding
                // hands to AddService.
                Account newAccount = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
                this.account = new AccountResolver(newAccount, null).getAccount();

                startAdding(this.account);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the chooser ends the activity; any other result code leaves it open
                // with nothing more done here.
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("mExitWithoutAsking", exitWithoutAsking+"");
        // Before adding finishes or fails, Back goes through showExitWarning; afterwards it goes
        // straight to the base behavior.
        if (!exitWithoutAsking) {
            showExitWarning();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            sourceDevice = intent.getParcelableExtra("KEY_SOURCE_DEVICE");
        }

        // finish only schedules the close, so the rest of onCreate still runs with a null device.
        if (sourceDevice == null) {
            LogUtils.logVerbose("TransferActivity", "Can't start activity without intent extras");
            finish();
        }

        // These are the defaults for a fresh start, and the saved values below override them.
        // exitWithoutAsking is not reset here and keeps its field default of false.
        startRequested = false;
        transferRequested = false;
        readErrorOccurred = false;

        // Restores the flags that control the transfer start and the exit warning after the activity is
        // recreated.
        if (savedInstanceState != null) {
            startRequested = savedInstanceState.getBoolean("START_REQUESTED", false);
            transferRequested = savedInstanceState.getBoolean("TRANSFER_REQUESTED", false);
            exitWithoutAsking = savedInstanceState.getBoolean("EXIT_WITHOUT_ASKING", false);
        }

        // Ad setup is wrapped so that an exception from the ads SDK is printed and does not stop
        // the activity from being created.
        try {

            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });

            // Each load either stores the ad or clears the field, so a failed reload leaves the
            // neutral button on its direct path to contacts.
            InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Log.i("StartFragment", adError.getMessage());
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {

                    interstitialAd = ad;

                    Log.i("StartFragment", "onAdLoaded");
                }
            };

            // Whether the ad is dismissed or fails to show, a fresh interstitial is preloaded and
            // then the system contacts list opens and the activity finishes, so the user reaches
            // contacts in both cases.
            adListener = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when the ad is dismissed.
                    InterstitialAd.load(ReadWriteActivity.this, getString(R.string.interstetial_ad_unit_id2), buildAdRequest(), adLoadCallback);

                    startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
                    finish();
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when the ad failed to show.
                    InterstitialAd.load(ReadWriteActivity.this, getString(R.string.interstetial_ad_unit_id2), buildAdRequest(), adLoadCallback);

                    startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
                    finish();
                    Log.d("TAG", "The ad failed to show.");
                }


                // Clearing the field once the ad is shown stops the same ad object from being
                // shown a second time.
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when the ad is shown.
                    interstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            };

            // The first load starts at creation, so an ad may be ready by the time the done dialog
            // appears.
            InterstitialAd.load(this, getString(R.string.interstetial_ad_unit_id2), buildAdRequest(), adLoadCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Bus handlers run on the main thread and only between onStart and onStop. The done dialog
     * offers three ways out: backup opens DriveBackupActivity, cancel finishes, and check contacts
     * shows the interstitial if one has loaded, or else opens contacts directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddFinishedEvent event) {
        Log.i("AddDone", "AddDone");
        if (transferDoneDialog == null) {
            transferDoneDialog = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                    .setTitle(R.string.transfer_done)
                    .setMessage(R.string.transfer_done_desc)
                    .setCancelable(false)
                    .setPositiveButton(R.string.safety_backup, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ReadWriteActivity.this, DriveBackupActivity.class);
                            // CLEAR_TOP brings an existing DriveBackupActivity in the task to the
                            // front, removing the activities above it rather than stacking a
                            // second copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            transferDoneDialog.dismiss();
                            finish();
                        }
                    })
                    .setNeutralButton(R.string.check_contacts, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            transferDoneDialog.dismiss();
                            // A non-null response info is required as well as a stored ad;
                            // otherwise the contacts list opens at once and the activity finishes.
                            if (interstitialAd != null && interstitialAd.getResponseInfo() != null) {
                                interstitialAd.setFullScreenContentCallback(adListener);
                                interstitialAd.show(ReadWriteActivity.this);
                            } else {
                                startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
                                finish();
                            }

                        }
                    })
                    .create();
        }

        transferDoneDialog.show();

        String defaultLang = PhonebookTransferApplication.getLanguageCode();

        // The rate dialog is shown for every language code except "es", and never when the code is
        // null.
        if (defaultLang != null && !defaultLang.equals("es")) {
            ((PhonebookTransferApplication) getApplication()).getRater().showRateDialog();
        }
        // Adding is over, so Back no longer warns and any open warning is closed.
        exitWithoutAsking = true;
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddErrorEvent event) {
        // Handled the same way as a missing phonebook in startAdding: no exit warning, and a
        // write-error dialog whose OK finishes.
        exitWithoutAsking = true;
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (writeErrorDialog == null) {
            writeErrorDialog = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                    .setTitle(R.string.write_error)
                    .setMessage(R.string.write_error_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
        }
        writeErrorDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddStartedEvent event) {
        // Sets the same flag that startAdding sets, so Back warns while the add runs.
        transferRequested = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorEvent event) {
        // Arms the Retry button; a later SourceDeviceEvent disarms it, so Retry pressed after
        // reading has resumed does nothing.
        readErrorOccurred = true;

        if (retryDialog == null) {
            retryDialog = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                    .setTitle(R.string.read_error)
                    .setMessage(R.string.retry_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (readErrorOccurred) {
                                // Retries against the device taken from the launch intent in
                                // onCreate.
                                TransferService.retry(ReadWriteActivity.this, sourceDevice);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
        }
        if (event.getError() != null) {
            Log.i("TransferActivity", event.getError() + "");
        }

        if (event.getError() != null && event.getError().getMessage() != null) {
            Log.i("TransferActivity", event.getError().getMessage()+"");
        }


        // Only an error whose message is exactly NO_CONTACTS gets the no-contacts text. Every
        // other case, including a null error, resets the generic text, because the dialog is
        // reused across events.
        if (event.getError() != null && event.getError().getMessage() != null && event.getError().getMessage().equals("NO_CONTACTS")) {
            retryDialog.setMessage(
                    getString(R.string.retry_message_no_contacts));
        } else {
            retryDialog.setMessage(
                    getString(R.string.retry_message));
        }

        retryDialog.show();
    }

    /**
     * Reading has finished. Continue starts account selection with mustAsk true, so missing
     * permissions are requested; Cancel finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhonebookEvent event) {
        Log.i("transferPhonebookDone", "transferPhonebookDone: " + event);
        if (copyMessageDialog == null) {
            copyMessageDialog = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                    .setTitle(R.string.read_finished)
                    .setMessage(R.string.copy_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.continue_copy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAccountSelection(true);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
        }
        copyMessageDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourceDeviceEvent event) {
        readErrorOccurred = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check which request we're responding to
        if (requestCode == 10001) {
            // Make sure the request was granted
            if (InstallationId.hasAccountPermissions(this)) {
                // All three permissions are granted, so this opens the account chooser; any one
                // denied shows the access-denied dialog instead of asking again.
                startAccountSelection(true);
            } else {
                // OK opens the settings screen, which returns as 10002 and is rechecked without
                // asking again; Cancel finishes.
                if (accessDeniedDialog == null) {
                    accessDeniedDialog = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                            .setTitle(R.string.accessDenied)
                            .setMessage(R.string.accessDeniedMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Targets this app's own details page in system settings,
                                    // where the permissions can be granted by hand.
                                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(i, 10002);
                                    accessDeniedDialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }).create();
                }
                accessDeniedDialog.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uses the same keys and defaults as onCreate. This runs after onStart, so the guard in
     * onStart relies on the copy of START_REQUESTED restored in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        transferRequested = savedInstanceState.getBoolean("TRANSFER_REQUESTED", false);
        startRequested = savedInstanceState.getBoolean("START_REQUESTED", false);
        exitWithoutAsking = savedInstanceState.getBoolean("EXIT_WITHOUT_ASKING", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate and onRestoreInstanceState, or the flags
        // fall back to false after recreation.
        outState.putBoolean("START_REQUESTED", startRequested);
        outState.putBoolean("TRANSFER_REQUESTED", transferRequested);
        outState.putBoolean("EXIT_WITHOUT_ASKING", exitWithoutAsking);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens on every start, before the one-time transfer call, and onStop
        // undoes it, so events reach this activity only while it is started.
        TransferService.getBus().register(this);
        AddService.getEventBus().register(this);
        if (!startRequested) {
            Log.i("OnStart", "TransferRequested!");
            TransferService.transfer(this, sourceDevice);
            startRequested = true;
        }
    }

    @Override
    public void onStop() {
        TransferService.getBus().unregister(this);
        AddService.getEventBus().unregister(this);
        super.onStop();
    }
}
