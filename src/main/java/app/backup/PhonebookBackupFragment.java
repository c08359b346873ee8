/*
 * Runs the Google Drive backup screen: it signs the user in with Google Sign-In for the drive.file
 * scope, checks whether a phonebook backup exists, and lets the user upload, overwrite, restore or
 * delete it through DriveService. That work runs elsewhere and reports back as EventBus events,
 * whose handlers here switch five layouts between a wait state, a connect prompt, an empty state
 * with an upload button and a full state showing the backup's date and contact count. Sign-in
 * flows from requestSignIn through onActivityResult and handleSignInResult, which stores the
 * account e-mail in the "Google" preferences, calls connectDrive on the application and then
 * onConnected to start the check. The drive service and the has-backup flag live on the
 * application object and are shared with the DriveService calls. Handlers are registered in
 * onStart, where one stored finished event is replayed, and dropped in onStop.
 */
package app.backup;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.transfer.EventPoster;
import app.transfer.InstallationId;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.rennetix.android.phonebook.transfer.PhonebookTransferApplication;
import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.activity.PhonebookTransferActivity;
import com.rennetix.android.phonebook.transfer.service.DriveService;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.Subscribe;

import adapter.OtherAppsAdapter;

import check.CheckBeginEvent;
import check.CheckDoneEvent;
import check.CheckErrorEvent;
import check.CheckValueEvent;

import delete.DeleteBeginEvent;
import delete.DeleteDoneEvent;
import delete.DeleteFailureEvent;

import restore.RestoreBeginEvent;
import restore.RestoreDoneEvent;
import restore.RestoreErrorEvent;
import restore.RestoreProgressEvent;

import upload.UploadBeginEvent;
import upload.UploadDoneEvent;
import upload.UploadErrorEvent;
import upload.UploadProgressEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.ThreadMode;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Implements the GoogleApiClient callbacks, but onConnected is also called directly from the
 * sign-in success listener, so it is the single place that puts the screen in the wait state and
 * starts a backup check.
 */
public class PhonebookBackupFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * All view fields are bound in onViewCreated, which in the fragment lifecycle runs before
     * onStart registers the bus handlers that read and change them.
     */
    private TextView connectDriveView;
    private TextView deleteDriveView;
    private TextView updatePhonebookView;
    private TextView restorePhonebookView;
    private TextView uploadPhonebookView;
    private TextView uploadPhaseView;
    private TextView uploadPercentageView;
    private TextView downloadPhaseView;
    private TextView downloadPercentageView;
    private TextView contactsCountView;
    private TextView driveFullDateView;
    private LinearLayout driveFullContactsView;
    /**
     * The two loading indicators are only toggled between VISIBLE and GONE here, never started or
     * stopped by call.
     */
    private AVLoadingIndicatorView uploadingIndicator;
    private AVLoadingIndicatorView downloadingIndicator;
    private ImageView moreAppsView;

    /**
     * These five layouts act as the screen's states and are mostly switched together: waitLayout
     * (r_wait_drive) while a check, delete or upload is pending, notConnectedLayoutView
     * (r_not_connected) with the connect button, connectedLayout (r_connected), notConnectedLayout
     * (bound to r_empty, no backup, upload button) and fullLayout (r_full, a backup exists).
     */
    private RelativeLayout waitLayout;
    private RelativeLayout notConnectedLayout;
    private RelativeLayout notConnectedLayoutView;
    private RelativeLayout connectedLayout;
    private RelativeLayout fullLayout;

    /**
     * Assigned in onActivityCreated from the application object; onResume sends the screen view
     * through it.
     */
    private Tracker tracker;
    /**
     * Each dialog is built lazily on its first show and the same instance is reused afterwards;
     * driveErrorDialog is shared by showDriveErrorAlert and showDriveErrorDialog, so whichever
     * runs first decides its buttons.
     */
    private AlertDialog waitDialog;
    private AlertDialog driveErrorDialog;
    private AlertDialog uploadAccessDeniedDialog;
    private AlertDialog restoreAccessDeniedDialog;
    private AlertDialog otherAppsDialog;

    /**
     * Set to true before the automatic sign-in in onResume and not reset anywhere in this class,
     * so that path runs at most once per fragment instance.
     */
    private boolean signingIn = false;

    private OtherAppsAdapter otherAppsAdapter;
    /**
     * Shared static formatter; it is only used from the CheckValueEvent handler, which runs on the
     * main thread, and formats in the device's default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String TAG = "PhonebookBackupFragment";

    /**
     * Takes no arguments, so the fragment carries nothing in its arguments Bundle.
     */
    public static PhonebookBackupFragment newInstance() {
        return new PhonebookBackupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both the drive service lookup and the adapter creation cast the host's application to
        // PhonebookTransferApplication.
        super.onCreate(savedInstanceState);
        try {
            if (((PhonebookTransferApplication) getActivity().getApplication()).getDriveService() != null) {
                // The backup check runs only when a drive service is already set. Otherwise onResume
                // starts sign-in instead.
                DriveService.startCheck(getActivity(), ((PhonebookTransferApplication) getActivity().getApplication()).getDriveService());
            }
        } catch (Exception e) {
            // Any exception from the lookup or the check start, including a failed cast, is
            // printed and turned into the drive error alert; the adapter below is still built.
            e.printStackTrace();

            showDriveErrorAlert();
        }

        // Must be created here, before onViewCreated, which calls setLanguage, getCount and
        // setItemClickListener on this adapter.
        otherAppsAdapter = new OtherAppsAdapter(getActivity(), ((PhonebookTransferApplication) getActivity().getApplication()).getPromoApps());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // When a drive service already exists, the check started in onCreate or onConnected drives
        // the layouts and this method only logs.
        super.onResume();

        // Request sign-in when no drive service is available yet, once: after a cancelled sign-in
        // the connect button asks again.
        if (((PhonebookTransferApplication) getActivity().getApplication()).getDriveService() == null && !signingIn) {
            try {
                // Set before requestSignIn so that even when the sign-in launch throws, onResume
                // does not try again on the next resume.
                signingIn = true;
                requestSignIn();
                // The wait layout stays up while the sign-in activity is open; onActivityResult or
                // a sign-in error later replaces it.
                waitLayout.setVisibility(View.VISIBLE);
                notConnectedLayoutView.setVisibility(View.GONE);
                connectedLayout.setVisibility(View.GONE);
                notConnectedLayout.setVisibility(View.GONE);
                fullLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                // The error alert's OK button moves the screen to the connect prompt.
                e.printStackTrace();
                showDriveErrorAlert();
            }
        } else {
            Log.d(TAG, "On connected OnResume");
        }


        // tracker is assigned in onActivityCreated and must be non-null here.
        tracker.setScreenName("Drive Backup");
        // Sends one screen view hit on every resume, including returns from the sign-in or
        // settings activities.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The handlers below are not marked sticky, so registering does not deliver stored events
        // by itself; the chain that follows replays one by hand.
        DriveService.getBus().register(this);

        // Only one stored event is replayed, checked in this order: RestoreDoneEvent,
        // CheckDoneEvent, DeleteDoneEvent, UploadDoneEvent. If several are present, the later
        // ones in this list are not handled here.
        RestoreDoneEvent restoreDoneEvent = DriveService.getBus().getStickyEvent(RestoreDoneEvent.class);
        // For example, when a restore finished while the fragment was stopped, replaying
        // RestoreDoneEvent hides the download progress and brings back the delete, update and
        // restore buttons.
        if (restoreDoneEvent != null) {
            onMessageEvent(restoreDoneEvent);
        } else {
            CheckDoneEvent checkDoneEvent = DriveService.getBus().getStickyEvent(CheckDoneEvent.class);
            if (checkDoneEvent != null) {
                onMessageEvent(checkDoneEvent);
            } else {
                DeleteDoneEvent deleteDoneEvent = DriveService.getBus().getStickyEvent(DeleteDoneEvent.class);
                if (deleteDoneEvent != null) {
                    onMessageEvent(deleteDoneEvent);
                } else {
                    UploadDoneEvent uploadDoneEvent = DriveService.getBus().getStickyEvent(UploadDoneEvent.class);
                    if (uploadDoneEvent != null) {
                        onMessageEvent(uploadDoneEvent);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        Log.i("onStop", "Stop");
        // DriveService.cancel is called on every stop, before the bus registration is dropped;
        // after this no handler in this class runs until onStart registers it again.
        DriveService.cancel(getActivity());
        DriveService.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field names do not all match the layout ids: notConnectedLayoutView holds
        // r_not_connected while notConnectedLayout holds r_empty.
        notConnectedLayoutView = (RelativeLayout) view.findViewById(R.id.r_not_connected);
        connectDriveView = (TextView) view.findViewById(R.id.connect_drive);
        connectedLayout = (RelativeLayout) view.findViewById(R.id.r_connected);
        deleteDriveView = (TextView) view.findViewById(R.id.delete_drive);
        updatePhonebookView = (TextView) view.findViewById(R.id.update_phonebook);
        restorePhonebookView = (TextView) view.findViewById(R.id.restore_phonebook);
        notConnectedLayout = (RelativeLayout) view.findViewById(R.id.r_empty);
        fullLayout = (RelativeLayout) view.findViewById(R.id.r_full);
        uploadPhonebookView = (TextView) view.findViewById(R.id.upload_phonebook);
        waitLayout = (RelativeLayout) view.findViewById(R.id.r_wait_drive);
        uploadPercentageView = (TextView) view.findViewById(R.id.percentage_upload);
        uploadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.uploading_drive);
        uploadPhaseView = (TextView) view.findViewById(R.id.upload_phase);
        downloadPercentageView = (TextView) view.findViewById(R.id.percentage_download);
        downloadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.downloading_drive);
        downloadPhaseView = (TextView) view.findViewById(R.id.download_phase);
        contactsCountView = (TextView) view.findViewById(R.id.contacts_count);
        driveFullDateView = (TextView) view.findViewById(R.id.drive_full_date);
        driveFullContactsView = (LinearLayout) view.findViewById(R.id.drive_full_contacts);


        // Deleting puts the screen in the wait state at once; DeleteDoneEvent keeps it there and
        // DeleteFailureEvent shows the drive error alert.
        deleteDriveView.setClickable(true);
        deleteDriveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitLayout.setVisibility(View.VISIBLE);
                notConnectedLayoutView.setVisibility(View.GONE);
                connectedLayout.setVisibility(View.GONE);
                notConnectedLayout.setVisibility(View.GONE);
                fullLayout.setVisibility(View.GONE);
                DriveService.startDelete(getActivity(), ((PhonebookTransferApplication) getActivity().getApplication()).getDriveService());
            }
        });


        uploadPhonebookView.setClickable(true);
        // The progress views are shown before any event arrives so the button cannot be pressed
        // twice; UploadBeginEvent then resets the percentage to "0%".
        uploadPhonebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPercentageView.setVisibility(View.VISIBLE);
                uploadingIndicator.setVisibility(View.VISIBLE);
                uploadPhonebookView.setVisibility(View.GONE);
                // Uses the drive service held by the application and passes null as the third
                // argument unchanged.
                DriveService.uploadBackup(getActivity(), ((PhonebookTransferApplication) getActivity().getApplication()).getDriveService(), null);
            }
        });

        updatePhonebookView.setClickable(true);
        // Overwrites an existing backup: swaps the full layout for the r_empty layout, whose
        // upload progress views are then shown, and starts the same upload as the upload button.
        updatePhonebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notConnectedLayout.setVisibility(View.VISIBLE);
                fullLayout.setVisibility(View.GONE);
                uploadPercentageView.setVisibility(View.VISIBLE);
                uploadingIndicator.setVisibility(View.VISIBLE);
                uploadPhonebookView.setVisibility(View.GONE);
                DriveService.uploadBackup(getActivity(), ((PhonebookTransferApplication) getActivity().getApplication()).getDriveService(), null);
            }
        });

        connectDriveView.setClickable(true);
        // Unlike the automatic path in onResume, this ignores signingIn, so the user can start
        // sign-in again after cancelling or failing.
        connectDriveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requestSignIn();
                } catch (Exception e) {
                    e.printStackTrace();
                    showDriveErrorAlert();
                }
            }

        });


        restorePhonebookView.setClickable(true);
        // Hides the three action buttons and shows download progress before the restore reports
        // anything; RestoreDoneEvent or RestoreErrorEvent brings the buttons back.
        restorePhonebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPercentageView.setVisibility(View.VISIBLE);
                downloadingIndicator.setVisibility(View.VISIBLE);

                deleteDriveView.setVisibility(View.GONE);
                updatePhonebookView.setVisibility(View.GONE);
                restorePhonebookView.setVisibility(View.GONE);

                // The account name is written under PREF_ACCOUNT_NAME in the "Google" preferences
                // by the sign-in success listener in handleSignInResult.
                SharedPreferences prefs = getActivity().getSharedPreferences("Google", Context.MODE_PRIVATE);
                // The restore starts only when a successful sign-in has stored an account name.
                if (prefs.contains("PREF_ACCOUNT_NAME")) {
                    // Uses the account type "com.google", the same type the account picker in
                    // pickAccount offers.
                    DriveService.startRestore(getActivity(), ((PhonebookTransferApplication) getActivity().getApplication()).getDriveService(), new Account(prefs.getString("PREF_ACCOUNT_NAME", null), "com.google"));
                }
            }
        });

        // Initial state: the wait layout shows until a check event, a sign-in result or an error
        // alert changes it.
        waitLayout.setVisibility(View.VISIBLE);
        notConnectedLayoutView.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);
        notConnectedLayout.setVisibility(View.GONE);
        fullLayout.setVisibility(View.GONE);

        moreAppsView = (ImageView) view.findViewById(R.id.more_apps);


        // Country and language come from static helpers on the application class; the language is
        // passed to the adapter before its count is read.
        String countryInitials = PhonebookTransferApplication.getCountryCode(getActivity());
        String language = PhonebookTransferApplication.getLanguageCode();

        otherAppsAdapter.setLanguage(language);

        Log.i("Country", countryInitials + "");
        // Hides the more-apps button when the country is unknown, is "es", "pt" or "in", or the
        // promo list is empty; with country "fr" and three promo apps, for example, the button is
        // shown.
        if (countryInitials == null || countryInitials.equals("es") || countryInitials.equals("pt") || countryInitials.equals("in") || otherAppsAdapter.getCount() == 0) {
            moreAppsView.setVisibility(View.GONE);
        } else {
            moreAppsView.setVisibility(View.VISIBLE);

            // The item listener is only set when the button is shown, since the dialog holding
            // these items can only be opened from that button.
            otherAppsAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView urlTextView = (TextView) v.findViewById(R.id.otherapp_url);
                    Uri uri = Uri.parse(String.format("market://details?id=%s", urlTextView.getText()));
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Posts a cross-promotion event naming the package before the store is opened.
                    EventPoster.postMessage(getActivity(), getActivity().getString(R.string.ga_category_cross_promote), urlTextView.getText().toString());

                    startActivity(intent);
                }
            });
        }

        // The click listener is set in both cases; while the button is GONE it cannot be clicked.
        moreAppsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherAppsDialog();
            }
        });

        ((PhonebookTransferActivity) getActivity()).setToolbarMode(10456);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_backup_contact, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, whose lookups also rely on the same application cast.
        PhonebookTransferApplication application = (PhonebookTransferApplication) getActivity().getApplication();
        tracker = application.getTracker();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 10101 is the request code used by requestSignIn; other codes, such as 10088, 10089 and
        // 10090, only reach super below.
        if (requestCode == 10101) {
            Log.i("PhonebookBackupFragment", "REQUEST_CODE_SIGN_IN: " + resultCode + " : " + Activity.RESULT_OK);

            // A cancelled sign-in or a missing result Intent is logged, and the screen offers the
            // connect button.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only a RESULT_OK with a result Intent goes on to read the signed-in account.
                handleSignInResult(data);
            } else {
                Log.i("PhonebookBackupFragment", "REQUEST_CODE_SIGN_IN ERROR: " + data + " : " + (data != null ? data.getExtras() : null));
                // Leaves the wait layout set in onResume and shows the connect prompt instead.
                waitLayout.setVisibility(View.GONE);
                notConnectedLayoutView.setVisibility(View.VISIBLE);
            }
        }

        // super is called for every request code, including 10101 after it is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Shows the same drive error dialog as a failed sign-in, whose OK button returns to the
        // connect prompt.
        Log.i("DriveBckupActivity", "onConnectionSuspended");


        showDriveErrorDialog();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i("onConnected", "I'm Connected");

        // The bundle is ignored, which lets the sign-in success listener call this with null; the
        // wait layout stays until CheckDoneEvent or CheckErrorEvent arrives.
        waitLayout.setVisibility(View.VISIBLE);
        notConnectedLayoutView.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);
        notConnectedLayout.setVisibility(View.GONE);
        fullLayout.setVisibility(View.GONE);
        DriveService.startCheck(getActivity(), ((PhonebookTransferApplication) getActivity().getApplication()).getDriveService());
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 10188 is the request code used by pickAccount when it asks for the account and contacts
        // permissions.
        switch (requestCode) {
            case 10188:
                // Only the first result is checked, which is GET_ACCOUNTS given the order of the
                // array in pickAccount; on a grant, pickAccount is called again and allowed to ask
                // once more if permissions are still missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickAccount(true);
                }
                break;
            default:
                // Any other request code is left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    /**
     * Builds the sign-in request each time it is called, so no client is kept between attempts.
     */
    private void requestSignIn() {
        Log.d(TAG, "Requesting sign-in");

        // Asks for the e-mail, which is stored as the account name on success, and for the
        // drive.file scope, which limits Drive access to files the app creates or opens.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();


        // The client is bound to the host activity; only its sign-in Intent is used.
        GoogleSignInClient client = GoogleSignIn.getClient(getActivity(), signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), 10101);
    }

    /**
     * Reads the account from the sign-in result Intent; the success listener stores it and
     * connects Drive, and failures go to onSignInFailed or the catch below.
     */
    private void handleSignInResult(Intent result) {
        try {
            Log.d(TAG, "handleSignInResult Signing in ");

            // Kept so the listeners can reach this fragment, since inside an anonymous listener
            // this names the listener.
            PhonebookBackupFragment fragment = this;

            // getResult(ApiException.class) reads the task's outcome in place and throws
            // ApiException when sign-in failed, which the catch below turns into the drive error
            // alert.
            GoogleSignInAccount googleAccount = GoogleSignIn.getSignedInAccountFromIntent(result)
                    .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> completedTask) {
                            Log.d(TAG, "Sign-in task completed");
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                        @Override
                        public void onSuccess(GoogleSignInAccount account) {
                            Log.d(TAG, "Signed in as " + account.getEmail());


                            // commit writes synchronously, so the account name is stored before
                            // the drive connection and check begin, and the restore button can
                            // read it afterwards.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("Google", Context.MODE_PRIVATE).edit();
                            editor.putString("PREF_ACCOUNT_NAME", account.getEmail());
                            editor.commit();


                            ((PhonebookTransferApplication) getActivity().getApplication()).connectDrive(account);


                            Log.d(TAG, "On connected SuccessListener");
                            // Calling onConnected directly puts the screen in the wait state and starts the
                            // backup check for the newly connected service.
                            fragment.onConnected(null);
                        }
                    })
                    .addOnFailureListener(e -> fragment.onSignInFailed(e))
                    .getResult(ApiException.class);
            // Logs "null" when the task produced no account rather than throwing.
            Log.d(TAG, googleAccount != null ? "Signed in as " + googleAccount.getEmail() : "Error Signing in: null");
        } catch (ApiException e) {
            // The ApiException status code is logged separately below for diagnosis.
            Log.d(TAG, "Error Signing in: " + e);

            showDriveErrorAlert();
            Log.w("Whoopsie", "signInResult:failed code=" + e.getStatusCode());
        }

    }

    private void onSignInFailed(Exception exception) {
        // Called by the task's failure listener; shows the same alert as an ApiException in
        // handleSignInResult.
        Log.d(TAG, "Error Signing in: " + exception);

        showDriveErrorAlert();
    }

    private void showDriveErrorAlert() {
        // The dialog cannot be cancelled, so its OK button is the only way out, and that button
        // moves the screen to the connect prompt.
        if (driveErrorDialog == null) {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                    .setTitle(R.string.driveconnectionerror)
                    .setMessage(R.string.driveconnectionerrorMessage)
                    .setCancelable(false)

                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // Hides the wait and connected layouts and the r_empty layout so that
                            // only the connect button remains to act on.
                            waitLayout.setVisibility(View.GONE);
                            notConnectedLayoutView.setVisibility(View.VISIBLE);
                            connectedLayout.setVisibility(View.GONE);
                            notConnectedLayout.setVisibility(View.GONE);
                            driveErrorDialog.dismiss();
                        }
                    });


            driveErrorDialog = alertDialogBuilder.create();
        }

        driveErrorDialog.show();
    }

    /**
     * Builds the same dialog as showDriveErrorAlert; since both store it in driveErrorDialog,
     * whichever runs first creates it and the other reuses it.
     */
    private void showDriveErrorDialog() {
        if (driveErrorDialog == null) {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                    .setTitle(R.string.driveconnectionerror)
                    .setMessage(R.string.driveconnectionerrorMessage)
                    .setCancelable(false)

                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            waitLayout.setVisibility(View.GONE);
                            notConnectedLayoutView.setVisibility(View.VISIBLE);
                            connectedLayout.setVisibility(View.GONE);
                            notConnectedLayout.setVisibility(View.GONE);
                            driveErrorDialog.dismiss();
                        }
                    });


            driveErrorDialog = alertDialogBuilder.create();
        }

        driveErrorDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RestoreBeginEvent event) {
        Log.i("BackupService", "restoreBegin");

        downloadPercentageView.setText("");
        downloadPhaseView.setText("");
        downloadPercentageView.setVisibility(View.VISIBLE);
        downloadingIndicator.setVisibility(View.VISIBLE);

        deleteDriveView.setVisibility(View.GONE);
        updatePhonebookView.setVisibility(View.GONE);
        restorePhonebookView.setVisibility(View.GONE);

        Log.i("BackupService", "restoreBegin 2");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RestoreProgressEvent event) {

        // Assumes getPhase is not null, since equals is called on it directly.
        Log.i("BackupService", "restoreProgress: " + event.getPhase() + " : " + event.getProgress());

        // Maps each phase to its label: for example, "REMOVING_CONTACTS" shows the remove label
        // with the percentage hidden, while "REMOVING_CONTACTS_PROGRESS" shows the same label with
        // the percentage visible; an unknown phase changes neither label nor visibility.
        if (event.getPhase().equals("PROGRESS_DOWNLOAD")) {
            downloadPhaseView.setVisibility(View.VISIBLE);
            downloadPercentageView.setVisibility(View.VISIBLE);
            downloadPhaseView.setText(R.string.download_phase);
        } else if (event.getPhase().equals("PROCESSING_DOWNLOAD")) {
            downloadPhaseView.setVisibility(View.VISIBLE);
            downloadPercentageView.setVisibility(View.GONE);
            downloadPhaseView.setText(R.string.processing_download_phase);
        } else if (event.getPhase().equals("REMOVING_CONTACTS")) {
            downloadPhaseView.setVisibility(View.VISIBLE);
            downloadPercentageView.setVisibility(View.GONE);
            downloadPhaseView.setText(R.string.remove_phase);
        } else if (event.getPhase().equals("REMOVING_CONTACTS_PROGRESS")) {
            downloadPhaseView.setVisibility(View.VISIBLE);
            downloadPercentageView.setVisibility(View.VISIBLE);
            downloadPhaseView.setText(R.string.remove_phase);
        } else if (event.getPhase().equals("RESTORING")) {
            downloadPhaseView.setVisibility(View.VISIBLE);
            downloadPercentageView.setVisibility(View.VISIBLE);
            downloadPhaseView.setText(R.string.restoring_phase);
        } else if (event.getPhase().equals("TEST")) {
            downloadPhaseView.setVisibility(View.VISIBLE);
            downloadPhaseView.setText("TEST: " + event.getProgress());
        }


        // The percentage text is updated for every phase even when hidden; a progress of 42 gives
        // "42%".
        downloadPercentageView.setText(event.getProgress() + "%");
        // The action buttons are hidden again on each progress event, in case anything showed them
        // while the restore runs.
        deleteDriveView.setVisibility(View.GONE);
        updatePhonebookView.setVisibility(View.GONE);
        restorePhonebookView.setVisibility(View.GONE);

        Log.i("BackupService", "restoreProgress 2");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RestoreErrorEvent event) {
        // Assumes getError is not null; its message may be null, which the check below guards.
        Log.i("BackupService", "RestoreError 1: " + event.getError().getMessage());

        // A message containing "Permission Denial" is treated as a missing contacts permission and
        // offers the app's system settings page.
        if (event.getError().getMessage() != null && event.getError().getMessage().contains("Permission Denial")) {
            downloadPercentageView.setVisibility(View.GONE);
            downloadingIndicator.setVisibility(View.GONE);
            downloadPhaseView.setVisibility(View.GONE);

            deleteDriveView.setVisibility(View.VISIBLE);
            updatePhonebookView.setVisibility(View.VISIBLE);
            restorePhonebookView.setVisibility(View.VISIBLE);

            // The settings page is opened under request code 10088; onActivityResult does not act
            // on that code.
            if (restoreAccessDeniedDialog == null) {
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                        .setTitle(R.string.accessDenied)
                        .setMessage(R.string.accessDeniedMessage)
                        .setCancelable(false)

                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                restoreAccessDeniedDialog.dismiss();
                                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                startActivityForResult(i, 10088);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                restoreAccessDeniedDialog.dismiss();
                            }
                        });


                restoreAccessDeniedDialog = alertDialogBuilder.create();
            }

            restoreAccessDeniedDialog.show();
        }
        // Runs for every restore error, including the permission case above: download progress is
        // hidden and the delete, update and restore buttons come back.
        downloadPercentageView.setVisibility(View.GONE);
        downloadingIndicator.setVisibility(View.GONE);
        downloadPhaseView.setVisibility(View.GONE);

        deleteDriveView.setVisibility(View.VISIBLE);
        updatePhonebookView.setVisibility(View.VISIBLE);
        restorePhonebookView.setVisibility(View.VISIBLE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteBeginEvent event) {
        Log.i("BackupService", "deleteBegin");

        uploadPercentageView.setVisibility(View.GONE);
        uploadPhaseView.setVisibility(View.GONE);
        uploadingIndicator.setVisibility(View.GONE);
        uploadPhonebookView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteDoneEvent event) {
        Log.i("BackupService", "deleteError");
        Log.d(TAG, "On connected OnDeleteDone");
        waitLayout.setVisibility(View.VISIBLE);
        notConnectedLayoutView.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);
        notConnectedLayout.setVisibility(View.GONE);
        fullLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteFailureEvent event) {
        // Assumes getError is not null; only its message is logged.
        StringBuilder stringBuilder = new StringBuilder().append("deleteError: " + event.getError().getMessage());
        Log.i("BackupService", stringBuilder.toString());

        // The alert's button leaves the wait state set by the delete click.
        showDriveErrorAlert();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RestoreDoneEvent event) {
        Log.i("BackupService", "restoreeDone");

        downloadPercentageView.setVisibility(View.GONE);
        downloadingIndicator.setVisibility(View.GONE);
        downloadPhaseView.setVisibility(View.GONE);

        deleteDriveView.setVisibility(View.VISIBLE);
        updatePhonebookView.setVisibility(View.VISIBLE);
        restorePhonebookView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckDoneEvent event) {
        Log.i("BackupService", "checkDone");

        waitLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckBeginEvent event) {
        Log.i("BackupService", "checkBegin");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckErrorEvent event) {
        Log.i("BackupService", "checkError: " + event.getError().getMessage());

        waitLayout.setVisibility(View.GONE);
        notConnectedLayoutView.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.GONE);
        notConnectedLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckValueEvent event) {
        Log.i("BackupService", "checkValue: " + event.hasBackup());

        ((PhonebookTransferApplication) getActivity().getApplication()).setHasBackup(event.hasBackup());

        if (event.hasBackup()) {
            // A missing file name skips parsing and leaves both values null, which hides the date
            // and contact count below.
            String fileName = event.getFileName();
            String contactsNumber = null;
            String fileDate = null;

            if (fileName != null) {
                try {
                    // Backup file names carry the timestamp and the contact count
                    fileName = fileName.replace("phonebook_backup_acmesoft_", "");
                    fileName = fileName.replace(".vcf", "");

                    // The remainder is split on underscores; for example "1600000000000_250" gives
                    // a millisecond timestamp and the count "250".
                    String[] fileInfo = fileName.split("_");

                    // Any other number of parts, such as a remainder with an extra underscore,
                    // leaves both values null.
                    if (fileInfo.length == 2) {
                        fileDate = fileInfo[0];
                        // A timestamp that is not a number throws NumberFormatException before
                        // contactsNumber is set, so the catch leaves the count null and the
                        // details are hidden.
                        fileDate = dateFormat.format(new Date(Long.parseLong(fileDate)));
                        contactsNumber = fileInfo[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("BackupFormat", "e: " + e.getMessage());
                }
            }

            // Both details are shown only when both were parsed; otherwise both views are hidden
            // and only the full layout remains.
            if (contactsNumber == null || fileDate == null) {
                driveFullContactsView.setVisibility(View.GONE);
                driveFullDateView.setVisibility(View.GONE);
            } else {
                driveFullContactsView.setVisibility(View.VISIBLE);
                driveFullDateView.setVisibility(View.VISIBLE);
                contactsCountView.setText(contactsNumber);
                driveFullDateView.setText(fileDate);
            }


            // The full layout is shown on top of the state reached so far; it is not hidden here
            // for a missing backup.
            fullLayout.setVisibility(View.VISIBLE);
        } else {
            // No backup: the r_empty layout shows with the upload button and no progress.
            notConnectedLayout.setVisibility(View.VISIBLE);

            uploadPercentageView.setVisibility(View.GONE);
            uploadingIndicator.setVisibility(View.GONE);
            uploadPhonebookView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadBeginEvent event) {
        // Resets the percentage to "0%" and clears the phase label, then shows the progress views
        // in place of the upload button.
        Log.i("BackupService", "UploadBegin");

        uploadPercentageView.setText("0%");
        uploadPhaseView.setText("");
        uploadPercentageView.setVisibility(View.VISIBLE);
        uploadingIndicator.setVisibility(View.VISIBLE);
        uploadPhonebookView.setVisibility(View.GONE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadProgressEvent event) {
        // Assumes getPhase is not null; only "PREPARING" and "PROGRESS_UPLOAD" change the phase
        // label, and other phases keep the last label.
        Log.i("BackupService", "UploadProgress: " + event.getPhase() + " : " + event.getProgress());

        if (event.getPhase().equals("PREPARING")) {
            uploadPhaseView.setVisibility(View.VISIBLE);
            uploadPhaseView.setText(R.string.prepare_upload_phase);
        } else if (event.getPhase().equals("PROGRESS_UPLOAD")) {
            uploadPhaseView.setVisibility(View.VISIBLE);
            uploadPhaseView.setText(R.string.upload_phase);
        }

        // Updated for every phase; a progress of 75 gives "75%".
        uploadPercentageView.setText(event.getProgress() + "%");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadDoneEvent event) {
        Log.i("BackupService", "uploadDone");


        waitLayout.setVisibility(View.VISIBLE);
        notConnectedLayoutView.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);
        notConnectedLayout.setVisibility(View.GONE);
        fullLayout.setVisibility(View.GONE);

        uploadPercentageView.setVisibility(View.GONE);
        uploadPhaseView.setVisibility(View.GONE);
        uploadingIndicator.setVisibility(View.GONE);
        uploadPhonebookView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadErrorEvent event) {
        // Assumes getError is not null; a message containing "Permission Denial" takes the branch
        // that offers the settings page.
        Log.i("BackupService", "UploadError 4: " + event.getError().getMessage());

        if (event.getError().getMessage() != null && event.getError().getMessage().contains("Permission Denial")) {
            // Uses the flag stored by the last CheckValueEvent: with a backup the full layout and
            // action buttons come back, without one the r_empty layout shows the upload button.
            if (((PhonebookTransferApplication) getActivity().getApplication()).hasBackup()) {
                downloadPercentageView.setVisibility(View.GONE);
                downloadingIndicator.setVisibility(View.GONE);
                downloadPhaseView.setVisibility(View.GONE);

                deleteDriveView.setVisibility(View.VISIBLE);
                updatePhonebookView.setVisibility(View.VISIBLE);
                restorePhonebookView.setVisibility(View.VISIBLE);

                waitLayout.setVisibility(View.GONE);
                connectedLayout.setVisibility(View.VISIBLE);
                driveFullContactsView.setVisibility(View.VISIBLE);
                driveFullDateView.setVisibility(View.VISIBLE);
                fullLayout.setVisibility(View.VISIBLE);
            } else {
                notConnectedLayout.setVisibility(View.VISIBLE);

                uploadPercentageView.setVisibility(View.GONE);
                uploadingIndicator.setVisibility(View.GONE);
                uploadPhonebookView.setVisibility(View.VISIBLE);
            }

            // Built once with its own field, separate from the restore dialog, and opens the app's
            // settings page under request code 10088.
            if (uploadAccessDeniedDialog == null) {
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                        .setTitle(R.string.accessDenied)
                        .setMessage(R.string.accessDeniedMessage)
                        .setCancelable(false)

                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                uploadAccessDeniedDialog.dismiss();
                                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                startActivityForResult(i, 10088);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                uploadAccessDeniedDialog.dismiss();
                            }
                        });


                uploadAccessDeniedDialog = alertDialogBuilder.create();
            }

            uploadAccessDeniedDialog.show();
        } else {
            // Any other upload error leaves the wait layout, shows the connected layout and brings
            // back the upload button with the progress hidden.
            waitLayout.setVisibility(View.GONE);
            connectedLayout.setVisibility(View.VISIBLE);

            uploadPercentageView.setVisibility(View.GONE);
            uploadPhaseView.setVisibility(View.GONE);
            uploadingIndicator.setVisibility(View.GONE);
            uploadPhonebookView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog's adapter is given a null click listener; taps on items are handled by the
     * listener set on the adapter in onViewCreated.
     */
    public void showOtherAppsDialog() {
        if (otherAppsDialog == null) {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                    .setTitle(R.string.other_apps)
                    .setAdapter(otherAppsAdapter, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });


            otherAppsDialog = alertDialogBuilder.create();
        }

        otherAppsDialog.show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i("onConnectionFailed", "e: " + connectionResult.getErrorMessage());
        Log.i("onConnectionFailed", "ec: " + connectionResult.getErrorCode());
        Log.i("onConnectionFailed", connectionResult.hasResolution() + "");

        // A resolvable failure starts its resolution under request code 10089; a failed launch
        // shows the drive error alert.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), 10089);
            } catch (IntentSender.SendIntentException e) {
                // Unable to resolve, message user appropriately
                showDriveErrorAlert();
            }
        } else {
            // Without a resolution, Google Play services shows its own error dialog for the code,
            // with request code 0.
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), connectionResult.getErrorCode(), 0).show();
        }
    }

    /**
     * There are three outcomes. With the permissions, the wait dialog is shown and the account
     * chooser is started under 10090. Without them and with requestPermissions true, the
     * permissions are requested under 10188, which onRequestPermissionsResult matches. Otherwise
     * getActivity().finish() is called.
     */
    private void pickAccount(boolean requestPermissions) {
        // The permission check is delegated to InstallationId.hasAccountPermissions.
        if (InstallationId.hasAccountPermissions(getActivity())) {
            // The wait dialog cannot be cancelled and has no buttons, so it stays until code
            // elsewhere dismisses it.
            if (waitDialog == null) {
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                        .setTitle(R.string.read_finished)
                        .setCancelable(false);

                LayoutInflater inflater = getActivity().getLayoutInflater();

                View view = inflater.inflate(R.layout.wait_view, null);


                waitDialog = alertDialogBuilder.create();
            }

            waitDialog.show();

            // The chooser offers only accounts of type "com.google" and, with the fourth argument
            // true, prompts even when only one account exists.
            startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null), 10090);

            return;
        }
        if (requestPermissions) {
            // The result arrives in onRequestPermissionsResult under 10188, which calls this
            // method again with true after a grant.
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS
                    },
                    10188);
            return;
        }
        // Reached only when permissions are missing and may not be requested, for example after a
        // denial when called with false.
        getActivity().finish();
    }

}
