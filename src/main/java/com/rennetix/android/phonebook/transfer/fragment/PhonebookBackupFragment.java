/*
 * Drives a Google Drive backup screen for the phonebook. The fragment connects a GoogleApiClient,
 * asks DriveService to check, upload, delete or restore a backup, and redraws its layouts from the
 * events that arrive on DriveService's bus. A connection ends in onConnected, which shows the
 * waiting layout and starts a check. The check's events then pick the not-connected or connected
 * layout, and inside it the empty or full layout. Button clicks start service calls, and matching
 * Begin, Progress, Done and Error events toggle the progress views. The handlers receive events
 * only between e(), which registers the fragment on the bus, and f(), which stops DriveService and
 * unregisters it.
 */
package com.rennetix.android.phonebook.transfer.fragment;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.Plus;
import com.rennetix.android.phonebook.transfer.PhonebookTransferApplication;
import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.adapter.OtherAppsAdapter;
import com.rennetix.android.phonebook.transfer.activity.PhonebookTransferActivity;
import com.rennetix.android.phonebook.transfer.model.account.AccountItem;
import com.rennetix.android.phonebook.transfer.model.event.backup.check.CheckBeginEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.check.CheckDoneEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.check.CheckErrorEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.check.CheckValueEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.delete.DeleteBeginEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.delete.DeleteDoneEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.delete.DeleteErrorEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.restore.RestoreBeginEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.restore.RestoreDoneEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.restore.RestoreErrorEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.restore.RestoreProgressEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.upload.UploadBeginEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.upload.UploadDoneEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.upload.UploadErrorEvent;
import com.rennetix.android.phonebook.transfer.model.event.backup.upload.UploadProgressEvent;
import com.rennetix.android.phonebook.transfer.service.DriveService;
import com.rennetix.android.phonebook.transfer.util.AccountLister;
import com.rennetix.android.phonebook.transfer.util.AnalyticsTracker;
import com.rennetix.android.phonebook.transfer.util.ConnectivityChecker;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The fragment is its own connection-callback and connection-failure listener for driveClient, so
 * the first screen state after connecting is chosen by onConnected or onConnectionFailed below.
 */
public class PhonebookBackupFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in a(Bundle) from the application's other-apps list. It must exist before
     * onViewCreated, which sets its market id and reads its item count to decide whether the
     * more-apps icon is shown.
     */
    private OtherAppsAdapter otherAppsAdapter;
    private MaterialDialog otherAppsDialog;

    /**
     * Hidden unless the country check in onViewCreated finds a non-null country outside the
     * excluded list and the adapter has at least one item.
     */
    private ImageView moreAppsImage;

    /**
     * Passed to every DriveService call. It is built in a(Bundle), rebuilt in t() only when null,
     * connected by t(), the connect button and an OK resolution result, and disconnected in u()
     * and when a resolution is refused.
     */
    private GoogleApiClient driveClient;
    /**
     * Set to true by a list selection before the account dialog is dismissed, so the dismiss
     * listener can tell a chosen account from a cancel. The listener resets it to false after
     * every dismiss.
     */
    private boolean accountSelected = false;
    /**
     * Created once and reused. Its list items are added only when it is first built, so later
     * calls show the same entries.
     */
    private MaterialDialog accountDialog;
    /**
     * Read from the application in d(Bundle). It must be set before t() runs, because t() uses it
     * without a null check.
     */
    private Tracker tracker;
    /**
     * Stays null until the restore flow picks an account. After that, startDriveBackup takes the
     * branch that skips the account lookup.
     */
    private Account destinationAccount;

    /**
     * The waiting, not-connected and connected layouts form the top-level state. Every switch in
     * this class sets all three, so exactly one is visible after each switch.
     */
    private RelativeLayout waitDriveLayout;
    private RelativeLayout notConnectedLayout;
    private RelativeLayout connectedLayout;

    /**
     * Shown when the check reports no backup, and it holds the upload button and upload progress
     * views. fullLayout below is shown instead when a backup exists.
     */
    private RelativeLayout emptyLayout;
    private TextView uploadPhaseText;
    private TextView percentageUploadText;
    private AVLoadingIndicatorView uploadingIndicator;
    private TextView uploadPhonebookText;

    private RelativeLayout fullLayout;
    /**
     * Holds the contact count. It is hidden with the date text when the backup file name cannot be
     * parsed.
     */
    private LinearLayout driveFullContactsLayout;
    private TextView downloadPhaseText;
    private TextView percentageDownloadText;
    private AVLoadingIndicatorView downloadingIndicator;
    private TextView driveFullDateText;
    private TextView updatePhonebookText;

    private TextView connectDriveText;
    private TextView contactsCountText;
    private TextView deleteDriveText;
    private TextView restorePhonebookText;

    /**
     * The four error dialogs are built lazily on their first use and reused afterwards. Each OK
     * callback that resets layouts reaches the views through these fields.
     */
    private MaterialDialog commErrorDialog;
    private MaterialDialog restoreErrorDialog;
    private MaterialDialog uploadErrorDialog;
    private MaterialDialog driveErrorDialog;

    /**
     * Loaded in onViewCreated and reloaded through its listener. It is shown after a finished
     * restore, a finished upload or a delete error, and only when an ad has finished loading.
     */
    private InterstitialAd interstitialAd;
    /**
     * Static and shared by all instances, and used only from the main-thread CheckValue handler.
     * With no Locale or TimeZone given, it formats in the device's default locale and time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Used when a resolution is refused and when the connection is suspended. Its OK button leaves
     * the not-connected layout visible, so the user can retry with the connect button.
     */
    private void showDriveErrorDialog() {
        if(driveErrorDialog == null) {
            driveErrorDialog = new MaterialDialog.Builder(getActivity())
                    .a(R.string.driveconnectionerror)
                    .b(R.string.driveconnectionerrorMessage)
                    .c(R.string.ok)
                    .d(R.color.brand_primary)
                    .a(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            waitDriveLayout.setVisibility(View.GONE);
                            notConnectedLayout.setVisibility(View.VISIBLE);
                            connectedLayout.setVisibility(View.GONE);

                            emptyLayout.setVisibility(View.GONE);

                            driveErrorDialog.dismiss();
                        }
                    })
                    .d();
        }
        // Called on every use. Once the dialog is built, later calls show the same instance and
        // its callback.
        driveErrorDialog.show();
    }

    /**
     * Creates the fragment with no arguments bundle. All setup happens in the lifecycle overrides
     * below.
     */
    public static PhonebookBackupFragment newInstance() {
        PhonebookBackupFragment fragment = new PhonebookBackupFragment();
        return fragment;
    }

    /**
     * Lets the user choose the contacts account to restore into. A selection stores the account
     * and starts the restore. A dismiss without a selection runs the RestoreDoneEvent handler,
     * which brings back the action buttons that the restore click had hidden.
     */
    private void showAccountDialog(final ArrayList<AccountItem> accounts) {
        Log.i("showSelectDestina...", "mSelectAccountDialog: " + accountDialog);
        if (accountDialog == null) {
            MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(
                    new MaterialSimpleListAdapter.Callback() {
                        @Override
                        public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                            // Set before dismiss, so the dismiss listener sees the choice whenever
                            // it runs and does not treat this dismiss as a cancel.
                            accountSelected = true;
                            accountDialog.dismiss();
                            // The cast holds because every list item is built in the loop below
                            // with its AccountItem as the tag.
                            AccountItem acount = (AccountItem) item.e();

                            Log.i("showSelectDestina...", "acount: " + acount);
                            destinationAccount = acount.getAccount();
                            // The chosen account is also kept in destinationAccount, so later
                            // restores from this fragment skip the account lookup.
                            DriveService.startRestore(getActivity(), driveClient, destinationAccount);
                        }
                    }
            );

            // Each account gets up to three attempts: with its small icon id, then with a drawable
            // loaded from the account's own package, and then with its name only. An account whose
            // icon cannot be resolved still appears in the list.
            for (AccountItem acc : AccountLister.getWritableAccounts(getActivity())) {
                try {
                    adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                            .a(acc.getName())
                            .a(acc.getSmallIconId())
                            .tag(acc)
                            .build());
                } catch (Exception e) {
                    try {
                        PackageManager pm = getContext().getPackageManager();
                        // The icon id belongs to another package's resources, so it is resolved
                        // through PackageManager with that package name. With a null
                        // ApplicationInfo, PackageManager looks the package up itself.
                        Drawable iconDrawabale = pm.getDrawable(acc.getPackageName(), acc.getSmallIconId(), null);

                        Log.i("Account", "acc.getSmallIconId(): " + iconDrawabale);

                        adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                                .a(acc.getName())
                                .icon(iconDrawabale)
                                .tag(acc)
                                .build());
                    } catch (Exception e2) {
                        // Last fallback when the icon drawable also throws. The entry keeps its
                        // name and tag, so selecting it still works.
                        adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                                .a(acc.getName())
                                .tag(acc)
                                .build());
                    }
                }
            }

            accountDialog = new MaterialDialog.Builder(getActivity())
                    .a(R.string.select_account)
                    .adapter(adapter, null)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Cancel path: with no selection, the buttons come back as after a
                            // finished restore, and the interstitial is shown if one has loaded.
                            if (!accountSelected) {
                                onEventMainThread(new RestoreDoneEvent());
                            }
                            // Reset on every dismiss, so the next opening of the reused dialog
                            // starts with no choice recorded.
                            accountSelected = false;
                            Log.i("showSelectDestina...", "onDismiss");
                        }
                    })
                    .d();
        }
        Log.i("showSelectDestina...", "mSelectAccountDialog.show()");
        accountDialog.show();
    }

    /**
     * Starts a restore from Drive into a contacts account, once the accounts permission is
     * present. fromUser is true for the restore click and for a granted permission result, and
     * false for the activity-result path. When permission is missing and fromUser is false, the
     * method does nothing.
     */
    private void startDriveBackup(boolean fromUser) {
        if (ConnectivityChecker.hasAccountsPermission(getActivity())) {
            Log.i("onPositive", "mDestinationAccount: " + destinationAccount);
            if (destinationAccount == null) {
                ArrayList<AccountItem> accounts = AccountLister.getWritableAccounts(getActivity());
                // Sends an analytics event with the number of writable accounts found, for example
                // 3 when three accounts can be written.
                AnalyticsTracker.sendEvent(getActivity(), getString(R.string.ga_category_user), getString(R.string.ga_action_writable_accounts), accounts.size());
                Log.i("onPositive", "mDestinationAccount: " + accounts.size());

                // One writable account is used without asking and several open the chooser. With
                // none, no restore starts, and the views are reset as after a finished restore.
                if (accounts.size() == 1) {
                    destinationAccount = accounts.get(0).getAccount();
                    Log.i("Thread id 22", android.os.Process.getThreadPriority(android.os.Process.myTid()) + " : " + Thread.currentThread().getId());
                    DriveService.startRestore(getActivity(), driveClient, destinationAccount);
                } else if (accounts.size() > 1) {
                    showAccountDialog(accounts);
                } else {
                    onEventMainThread(new RestoreDoneEvent());
                }
            } else {
                Log.i("Thread id 11", android.os.Process.getThreadPriority(android.os.Process.myTid()) + " : " + Thread.currentThread().getId());
                // Once destinationAccount has been set, this branch hands DriveService a null
                // Account rather than the stored one.
                DriveService.startRestore(getActivity(), driveClient, (Account) null);
            }
        } else if (fromUser) {
            // Request code 10188 is matched in onRequestPermissionsResult, which calls this method
            // again with fromUser true when the permission is granted.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    10188);
        }
    }

    /**
     * Builds a new request for each interstitial load, used by the initial load and by the ad
     * listener's reload.
     */
    private AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        return adRequest;
    }

    /**
     * Only inflates the layout. All view lookups and wiring happen in onViewCreated, which runs
     * after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_backup_contact, container, false);
        return rootView;
    }

    /**
     * Handles request code 10089 from startResolutionForResult in onConnectionFailed, and code
     * 10188. Other codes, including 10088 from the settings screens and 0 from the Play services
     * dialog, match no case and are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", "requestCode: " + requestCode);
        Log.i("onActivityResult", "resultCode: " + resultCode);
        switch (requestCode) {
            case 10089:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("onActivityResult", "mGoogleApiClient.connect()");
                    // Retries the connection after a successful resolution. A new failure comes
                    // back through onConnectionFailed, and success comes back through onConnected.
                    driveClient.connect();
                } else {
                    showDriveErrorDialog();
                    // Disconnects after a refused resolution. The client stays built, so the
                    // connect button can call connect on it again.
                    driveClient.disconnect();
                }
                break;

            case 10188:
                Log.i("onActivityResult...", "resultCode: " + resultCode);
                Log.i("onActivityResult...", "RESULT_OK: " + Activity.RESULT_OK);
                if (resultCode == Activity.RESULT_OK) {
                    startDriveBackup(false);
                } else {
                    // Calling onConnected directly reruns the Drive check and redraws the waiting
                    // layout without a new connection.
                    onConnected(null);
                }
                break;
        }
    }

    /**
     * Only GET_ACCOUNTS is requested under 10188, so only the first grant result is checked. An
     * empty array or a denial ends the request silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 10188: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // fromUser is true here, so if the permission check still fails,
                    // startDriveBackup asks again.
                    startDriveBackup(true);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Builds driveClient before any view exists, adding three entries from Drive and Plus and
     * registering this fragment for the connection callbacks. It also creates otherAppsAdapter,
     * which onViewCreated depends on.
     */
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        driveClient = new GoogleApiClient.Builder(getActivity())
                .a(Drive.f)
                .a(Plus.c)
                .a(Drive.b)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();

        otherAppsAdapter = new OtherAppsAdapter(getActivity(), ((PhonebookTransferApplication) getActivity().getApplication()).getOtherApps());
    }

    @Override
    public void a(Menu menu) {
        super.a(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Finds every view, wires the five action clicks, starts in the waiting layout, decides
     * whether the more-apps icon is shown, loads the banner and interstitial ads, and asks the
     * hosting activity to check the contacts permission.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        notConnectedLayout = ((RelativeLayout) view.findViewById(R.id.r_not_connected));
        connectDriveText = ((TextView) view.findViewById(R.id.connect_drive));

        connectedLayout = ((RelativeLayout) view.findViewById(R.id.r_connected));
        deleteDriveText = ((TextView) view.findViewById(R.id.delete_drive));
        updatePhonebookText = ((TextView) view.findViewById(R.id.update_phonebook));
        restorePhonebookText = ((TextView) view.findViewById(R.id.restore_phonebook));

        emptyLayout = ((RelativeLayout) view.findViewById(R.id.r_empty));
        fullLayout = ((RelativeLayout) view.findViewById(R.id.r_full));
        uploadPhonebookText = ((TextView) view.findViewById(R.id.upload_phonebook));

        waitDriveLayout = ((RelativeLayout) view.findViewById(R.id.r_wait_drive));
        percentageUploadText = ((TextView) view.findViewById(R.id.percentage_upload));
        uploadingIndicator = ((AVLoadingIndicatorView) view.findViewById(R.id.uploading_drive));

        uploadPhaseText = ((TextView) view.findViewById(R.id.upload_phase));

        percentageDownloadText = ((TextView) view.findViewById(R.id.percentage_download));
        downloadingIndicator = ((AVLoadingIndicatorView) view.findViewById(R.id.downloading_drive));
        downloadPhaseText = ((TextView) view.findViewById(R.id.download_phase));

        contactsCountText = ((TextView) view.findViewById(R.id.contacts_count));
        driveFullDateText = ((TextView) view.findViewById(R.id.drive_full_date));
        driveFullContactsLayout = ((LinearLayout) view.findViewById(R.id.drive_full_contacts));

        deleteDriveText.setClickable(true);
        // Delete shows the waiting layout and then asks DriveService to delete. Both the done and
        // error events call onConnected, which runs the check again and shows the empty or full
        // layout.
        deleteDriveText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                waitDriveLayout.setVisibility(View.VISIBLE);
                notConnectedLayout.setVisibility(View.GONE);
                connectedLayout.setVisibility(View.GONE);

                emptyLayout.setVisibility(View.GONE);
                fullLayout.setVisibility(View.GONE);

                DriveService.startDelete(getActivity(), driveClient);
            }
        });

        uploadPhonebookText.setClickable(true);
        // Shows upload progress at once, before the service starts. UploadBeginEvent repeats the
        // same visibility changes and resets the percentage to 0%.
        uploadPhonebookText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                percentageUploadText.setVisibility(View.VISIBLE);
                uploadingIndicator.setVisibility(View.VISIBLE);
                uploadPhonebookText.setVisibility(View.GONE);

                DriveService.startUpload(getActivity(), driveClient, (ArrayList) null);
            }
        });

        updatePhonebookText.setClickable(true);
        // Update switches from the full layout to the empty layout's progress views and then makes
        // the same upload call as the upload button.
        updatePhonebookText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.VISIBLE);
                fullLayout.setVisibility(View.GONE);

                percentageUploadText.setVisibility(View.VISIBLE);
                uploadingIndicator.setVisibility(View.VISIBLE);
                uploadPhonebookText.setVisibility(View.GONE);

                DriveService.startUpload(getActivity(), driveClient, (ArrayList) null);
            }
        });

        connectDriveText.setClickable(true);
        // Only connects. The outcome arrives in onConnected or onConnectionFailed.
        connectDriveText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                driveClient.connect();
            }
        });

        restorePhonebookText.setClickable(true);
        // Hides the three action buttons and shows download progress, then starts the restore
        // flow. That flow may ask for permission or open the account chooser before any restore
        // event arrives.
        restorePhonebookText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                percentageDownloadText.setVisibility(View.VISIBLE);
                downloadingIndicator.setVisibility(View.VISIBLE);
                deleteDriveText.setVisibility(View.GONE);
                updatePhonebookText.setVisibility(View.GONE);
                restorePhonebookText.setVisibility(View.GONE);

                startDriveBackup(true);
                Log.i("Thread id 0", android.os.Process.getThreadPriority(android.os.Process.myTid()) + " : " + Thread.currentThread().getId());
            }
        });

        // Starts in the waiting layout until the connection and the check decide which layout to
        // show.
        waitDriveLayout.setVisibility(View.VISIBLE);
        notConnectedLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);

        emptyLayout.setVisibility(View.GONE);
        fullLayout.setVisibility(View.GONE);

        moreAppsImage = (ImageView) view.findViewById(R.id.more_apps);

        // The country code decides the more-apps icon. A null country hides it, and so does "es",
        // "pt" or "in". Any other country shows it only when the adapter has items. For example,
        // "pt" hides the icon even with ten apps listed.
        String userCountry = null;
        userCountry = PhonebookTransferApplication.getUserCountry(getActivity());

        String marketId = PhonebookTransferApplication.getMarketId();

        otherAppsAdapter.setMarketId(marketId);

        Log.i("Country", "" + userCountry);
        if (userCountry != null) {
            if (userCountry.equals("es") || userCountry.equals("pt") || userCountry.equals("in")) {
                moreAppsImage.setVisibility(View.GONE);
            } else {
                if (otherAppsAdapter.getItemCount() == 0)
                    moreAppsImage.setVisibility(View.GONE);
                else {
                    moreAppsImage.setVisibility(View.VISIBLE);
                    otherAppsAdapter.setOnAppClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            TextView urlTextView = (TextView) v.findViewById(R.id.otherapp_url);
                            Uri url = Uri.parse(String.format("market://details?id=%s", urlTextView.getText()));
                            // FLAG_ACTIVITY_NEW_TASK opens the store view as a new task.
                            Intent intent = new Intent(Intent.ACTION_VIEW).setData(url).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Sends a cross-promotion analytics event labelled with the clicked
                            // package text.
                            AnalyticsTracker.sendEvent(getActivity(), getActivity().getString(R.string.ga_category_cross_promote), urlTextView.getText().toString());
                            startActivity(intent);
                        }
                    });
                }
            }
        } else {
            moreAppsImage.setVisibility(View.GONE);
        }

        // The listener is set even when the icon is GONE. A GONE view receives no clicks, so the
        // dialog can only open while the icon is visible.
        moreAppsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherAppsDialog();
            }
        });

        AdView mAdView = (AdView) view.findViewById(R.id.adViewBackup);
        // The banner request is built inline with the same test device as buildAdRequest, and
        // loaded once per view creation.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();

        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstetial_ad_unit_id));
        // The listener's override loads another request through buildAdRequest each time the ad
        // library calls it. The handlers below show the ad only when isLoaded is true.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                interstitialAd.loadAd(buildAdRequest());
            }
        });
        interstitialAd.loadAd(buildAdRequest());

        ((PhonebookTransferActivity) getActivity()).checkContactsPermission(10456);
    }

    /**
     * Tries the resolution Google Play services offers, with request code 10089, whose result
     * arrives in onActivityResult. If sending that intent fails, the drive error dialog is shown.
     * With no resolution, Play services' own error dialog is shown.
     */
    @Override
    public void onConnectionFailed(ConnectionResult e) {
        Log.i("onConnectionFailed", "e: " + e.e());
        Log.i("onConnectionFailed", "ec: " + e.getErrorCode());

        Log.i("onConnectionFailed", "" + e.hasResolution());
        if (e.hasResolution()) {
            try {
                e.startResolutionForResult(getActivity(), 10089);
            } catch (IntentSender.SendIntentException ex) {
                // Builds the same dialog as showDriveErrorDialog into the same field, so whichever
                // path creates it first, the other reuses it.
                if (driveErrorDialog == null) {
                    driveErrorDialog = new MaterialDialog.Builder(getActivity())
                            .a(R.string.driveconnectionerror)
                            .b(R.string.driveconnectionerrorMessage)
                            .c(R.string.ok)
                            .d(R.color.brand_primary)
                            .a(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    waitDriveLayout.setVisibility(View.GONE);
                                    notConnectedLayout.setVisibility(View.VISIBLE);
                                    connectedLayout.setVisibility(View.GONE);

                                    emptyLayout.setVisibility(View.GONE);

                                    driveErrorDialog.dismiss();
                                }
                            })
                            .d();
                }
                driveErrorDialog.show();

            }
        } else {
            // Request code 0 matches no case in onActivityResult, so that result is ignored.
            GooglePlayServicesUtil.getErrorDialog(e.getErrorCode(), getActivity(), 0).show();
        }
    }

    @Override
    public boolean a(MenuItem menuItem) {
        return super.a(menuItem);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("DriveBckupActivity", "onConnectionSuspended");
        showDriveErrorDialog();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("onConnected", "I'm Connected");
        waitDriveLayout.setVisibility(View.VISIBLE);
        notConnectedLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);

        emptyLayout.setVisibility(View.GONE);
        fullLayout.setVisibility(View.GONE);

        DriveService.startCheck(getActivity(), driveClient);
    }

    /**
     * Builds the dialog once around the shared otherAppsAdapter and shows it on each tap of the
     * icon.
     */
    public void showOtherAppsDialog(){
        if(otherAppsDialog == null){
            otherAppsDialog = new MaterialDialog.Builder(getActivity())
                    .a(R.string.other_apps )
                    .adapter(otherAppsAdapter, null)
                    .g(R.string.ok)
                    .f(R.color.brand_primary)
                    .d();
        }

        otherAppsDialog.show();
    }

    @Override
    public void d() {
        super.d();
    }

    /**
     * Takes the tracker from the application object here, so t() can send its screen hit.
     */
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        tracker = ((PhonebookTransferApplication) getActivity().getApplication()).getTracker();
    }


    /**
     * Registers this fragment on DriveService's event bus. The bus then delivers each posted event
     * to the onEventMainThread overload matching its class, until f() unregisters it.
     */
    @Override
    public void e() {
        super.e();
        DriveService.getEventBus().register(this);
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
    }

    /**
     * Stops DriveService first and then unregisters, so the fragment stops receiving events before
     * its views can go away.
     */
    @Override
    public void f() {
        Log.i("onStop", "Stop");
        DriveService.stop(getActivity());
        DriveService.getEventBus().unregister(this);
        super.f();
    }

    public void onEventMainThread(CheckBeginEvent event) {
        Log.i("BackupService", "checkBegin");
    }

    public void onEventMainThread(CheckDoneEvent event) {
        // Switches from waiting to connected. It does not choose empty or full, because
        // CheckValueEvent decides that.
        Log.i("BackupService", "checkDone");
        waitDriveLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the communication error dialog and falls back to the not-connected layout at once. The
     * dialog's button applies the same visibility changes again on dismiss.
     */
    public void onEventMainThread(CheckErrorEvent e) {
        Log.i("BackupService", "checkError: " + e.getError().getMessage());
        if (commErrorDialog == null) {
            commErrorDialog = new MaterialDialog.Builder(getActivity())
                    .a(R.string.drivecommerror)
                    .b(R.string.drivecommerrorMessage)
                    .c(R.string.ok)
                    .d(R.color.brand_primary)
                    .a(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            waitDriveLayout.setVisibility(View.GONE);
                            notConnectedLayout.setVisibility(View.VISIBLE);
                            connectedLayout.setVisibility(View.GONE);

                            emptyLayout.setVisibility(View.GONE);

                            commErrorDialog.dismiss();
                        }
                    })
                    .d();
        }
        commErrorDialog.show();

        waitDriveLayout.setVisibility(View.GONE);
        notConnectedLayout.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.GONE);

        emptyLayout.setVisibility(View.GONE);
    }

    public void onEventMainThread(CheckValueEvent event) {
        // With a backup, the full layout is shown with its date and count when the file name can
        // be parsed. Without one, the empty layout is shown with the upload button ready.
        Log.i("BackupService", "checkValue: " + event.hasBackup());
        if (event.hasBackup()) {
            String backupName = event.getFileName();

            String backupDate = null;
            String backupNumContacs = null;

            if (backupName != null) {
                try {
                    // File name holds the backup time in millis and the contact count
                    String nameAndDate = backupName.replace("phonebook_backup_rennetix_", "").replace(".vcf", "");
                    // Example: "phonebook_backup_rennetix_1500000000000_42.vcf" becomes
                    // "1500000000000_42", which splits into the millis "1500000000000" and the
                    // count "42".
                    String[] splitNameAndDate = nameAndDate.split("_");
                    // Only a name that splits into exactly two parts is parsed. For example,
                    // "1500000000000_42_x" gives three parts and leaves both values null, which
                    // hides the details.
                    if (splitNameAndDate.length == 2) {
                        backupDate = splitNameAndDate[0];
                        // A non-numeric first part throws here and is caught below. For example,
                        // "abc_42" leaves backupDate as "abc" but backupNumContacs null, so the
                        // details are still hidden.
                        Date date = new Date(Long.parseLong(backupDate));
                        backupDate = dateFormat.format(date);
                        backupNumContacs = splitNameAndDate[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("BackupFormat", "e: " + e.getMessage());
                }
            }

            // The count and date are shown only when both were parsed. The full layout itself is
            // shown either way.
            if (backupNumContacs == null || backupDate == null) {
                driveFullContactsLayout.setVisibility(View.GONE);
                driveFullDateText.setVisibility(View.GONE);
            } else {
                driveFullContactsLayout.setVisibility(View.VISIBLE);
                driveFullDateText.setVisibility(View.VISIBLE);

                contactsCountText.setText(backupNumContacs);
                driveFullDateText.setText(backupDate);
            }

            fullLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);

            // Resets the upload controls, since this layout may still show progress from an
            // earlier upload.
            percentageUploadText.setVisibility(View.GONE);
            uploadingIndicator.setVisibility(View.GONE);
            uploadPhonebookText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the upload controls to their idle state before the delete runs.
     */
    public void onEventMainThread(DeleteBeginEvent event) {
        Log.i("BackupService", "deleteBegin");

        percentageUploadText.setVisibility(View.GONE);
        uploadPhaseText.setVisibility(View.GONE);
        uploadingIndicator.setVisibility(View.GONE);
        uploadPhonebookText.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(DeleteDoneEvent event) {
        // After a delete finishes, the check runs again to show the empty or full layout.
        Log.i("BackupService", "deleteError");
        onConnected(null);
    }

    public void onEventMainThread(DeleteErrorEvent event) {
        Log.i("BackupService", "deleteError: " + event.getError().getMessage());
        // As after a finished delete, the check runs again and redraws the layouts.
        onConnected(null);
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Clears the previous restore's percentage and phase text, then shows download progress and
     * hides the buttons, matching the restore click.
     */
    public void onEventMainThread(RestoreBeginEvent event) {
        Log.i("BackupService", "restoreBegin");

        percentageDownloadText.setText("");
        downloadPhaseText.setText("");

        percentageDownloadText.setVisibility(View.VISIBLE);
        downloadingIndicator.setVisibility(View.VISIBLE);
        deleteDriveText.setVisibility(View.GONE);
        updatePhonebookText.setVisibility(View.GONE);
        restorePhonebookText.setVisibility(View.GONE);

        Log.i("BackupService", "restoreBegin 2");
    }

    /**
     * Also called directly when the account chooser is cancelled and when no writable account
     * exists. In those cases the views return to idle with no restore having run.
     */
    public void onEventMainThread(RestoreDoneEvent event) {
        Log.i("BackupService", "restoreeDone");

        percentageDownloadText.setVisibility(View.GONE);
        downloadingIndicator.setVisibility(View.GONE);
        downloadPhaseText.setVisibility(View.GONE);
        deleteDriveText.setVisibility(View.VISIBLE);
        updatePhonebookText.setVisibility(View.VISIBLE);
        restorePhonebookText.setVisibility(View.VISIBLE);
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Only an error whose message contains "Permission Denial" opens the dialog. A null or
     * different message skips it, and the views return to idle in every case.
     */
    public void onEventMainThread(RestoreErrorEvent event) {
        Log.i("BackupService", "RestoreError: " + event.getError().getMessage());
        if (event.getError().getMessage() != null) {
            if (event.getError().getMessage().contains("Permission Denial")) {
                if (restoreErrorDialog == null) {
                    restoreErrorDialog = new MaterialDialog.Builder(getActivity())
                            .a(R.string.accessDenied)
                            .b(R.string.accessDeniedMessage)
                            .c(R.string.ok)
                            .g(R.string.cancel)
                            .d(R.color.brand_primary)
                            .f(R.color.brand_primary)
                            .a(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    restoreErrorDialog.dismiss();
                                    // Opens this app's details page in system settings through a
                                    // "package:" Uri. Its result code, 10088, has no case in
                                    // onActivityResult.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 10088);
                                }
                            })
                            .b(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    restoreErrorDialog.dismiss();
                                }
                            })
                            .d();
                }
                restoreErrorDialog.show();
            }
        }

        percentageDownloadText.setVisibility(View.GONE);
        downloadingIndicator.setVisibility(View.GONE);
        downloadPhaseText.setVisibility(View.GONE);
        deleteDriveText.setVisibility(View.VISIBLE);
        updatePhonebookText.setVisibility(View.VISIBLE);
        restorePhonebookText.setVisibility(View.VISIBLE);
    }

    /**
     * Maps each phase name to a label. The two phases without a measurable progress hide the
     * percentage. For example, RESTORING with progress 57 shows the restoring label and "57%". An
     * unknown phase keeps the previous label.
     */
    public void onEventMainThread(RestoreProgressEvent event) {
        Log.i("BackupService", "restoreProgress: " + event.getPhase() + " : " + event.getProgress());

        if (event.getPhase().equals("PROGRESS_DOWNLOAD")) {
            downloadPhaseText.setVisibility(View.VISIBLE);
            percentageDownloadText.setVisibility(View.VISIBLE);
            downloadPhaseText.setText(R.string.download_phase);
        } else if (event.getPhase().equals("PROCESSING_DOWNLOAD")) {
            downloadPhaseText.setVisibility(View.VISIBLE);
            percentageDownloadText.setVisibility(View.GONE);
            downloadPhaseText.setText(R.string.processing_download_phase);
        } else if (event.getPhase().equals("REMOVING_CONTACTS")) {
            downloadPhaseText.setVisibility(View.VISIBLE);
            percentageDownloadText.setVisibility(View.GONE);
            downloadPhaseText.setText(R.string.remove_phase);
        } else if (event.getPhase().equals("REMOVING_CONTACTS_PROGRESS")) {
            downloadPhaseText.setVisibility(View.VISIBLE);
            percentageDownloadText.setVisibility(View.VISIBLE);
            downloadPhaseText.setText(R.string.remove_phase);
        } else if (event.getPhase().equals("RESTORING")) {
            downloadPhaseText.setVisibility(View.VISIBLE);
            percentageDownloadText.setVisibility(View.VISIBLE);
            downloadPhaseText.setText(R.string.restoring_phase);
        } else if (event.getPhase().equals("TEST")) {
            downloadPhaseText.setVisibility(View.VISIBLE);
            downloadPhaseText.setText("TEST: " + event.getProgress());
        }

        // The percentage text is updated for every phase, including the ones that hide it, so it
        // is current when a later phase shows it again.
        percentageDownloadText.setText(event.getProgress() + "%");

        // Each progress event hides the action buttons again, so they stay hidden until the done
        // or error handler shows them.
        deleteDriveText.setVisibility(View.GONE);
        updatePhonebookText.setVisibility(View.GONE);
        restorePhonebookText.setVisibility(View.GONE);
        Log.i("BackupService", "restoreProgress 2");
    }

    /**
     * Resets the percentage to "0%" and clears the phase text, so leftovers from an earlier upload
     * are not shown.
     */
    public void onEventMainThread(UploadBeginEvent event) {
        Log.i("BackupService", "UploadBegin");

        percentageUploadText.setText("0%");
        uploadPhaseText.setText("");

        percentageUploadText.setVisibility(View.VISIBLE);
        uploadingIndicator.setVisibility(View.VISIBLE);
        uploadPhonebookText.setVisibility(View.GONE);
    }

    /**
     * Returns the upload controls to idle. It does not rerun the check.
     */
    public void onEventMainThread(UploadDoneEvent event) {
        Log.i("BackupService", "uploadDone");

        percentageUploadText.setVisibility(View.GONE);
        uploadPhaseText.setVisibility(View.GONE);
        uploadingIndicator.setVisibility(View.GONE);
        uploadPhonebookText.setVisibility(View.VISIBLE);
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Follows the same pattern as the restore error handler: a "Permission Denial" message opens a
     * settings dialog, and the upload views always return to idle.
     */
    public void onEventMainThread(UploadErrorEvent event) {
        Log.i("BackupService", "UploadError: " + event.getError().getMessage());
        if (event.getError().getMessage() != null) {
            if (event.getError().getMessage().contains("Permission Denial")) {
                if (uploadErrorDialog == null) {
                    uploadErrorDialog = new MaterialDialog.Builder(getActivity())
                            .a(R.string.accessDenied)
                            .b(R.string.accessDeniedMessage)
                            .c(R.string.ok)
                            .g(R.string.cancel)
                            .d(R.color.brand_primary)
                            .f(R.color.brand_primary)
                            .a(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    uploadErrorDialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 10088);
                                }
                            })
                            .b(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    uploadErrorDialog.dismiss();
                                }
                            })
                            .d();
                }
                uploadErrorDialog.show();
            }
        }

        percentageUploadText.setVisibility(View.GONE);
        uploadPhaseText.setVisibility(View.GONE);
        uploadingIndicator.setVisibility(View.GONE);
        uploadPhonebookText.setVisibility(View.VISIBLE);
    }

    /**
     * PREPARING and PROGRESS_UPLOAD set the phase label. Any other phase only updates the
     * percentage. For example, PROGRESS_UPLOAD with 30 shows the upload label and "30%".
     */
    public void onEventMainThread(UploadProgressEvent event) {
        Log.i("BackupService", "UploadProgress: " + event.getPhase() + " : " + event.getProgress());

        if (event.getPhase().equals("PREPARING")) {
            uploadPhaseText.setVisibility(View.VISIBLE);
            uploadPhaseText.setText(R.string.prepare_upload_phase);
        } else if (event.getPhase().equals("PROGRESS_UPLOAD")) {
            uploadPhaseText.setVisibility(View.VISIBLE);
            uploadPhaseText.setText(R.string.upload_phase);
        }

        percentageUploadText.setText(event.getProgress() + "%");
    }

    /**
     * Rebuilds driveClient only if it is null, resets to the waiting layout, and connects, so each
     * call runs a full connect-then-check cycle. It then sends a screen-view hit through tracker.
     */
    @Override
    public void t() {
        super.t();

        if (driveClient == null) {
            driveClient = new GoogleApiClient.Builder(getActivity())
                    .a(Drive.f)
                    .a(Plus.c)
                    .a(Drive.b)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();
        }

        waitDriveLayout.setVisibility(View.VISIBLE);
        notConnectedLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);

        emptyLayout.setVisibility(View.GONE);
        fullLayout.setVisibility(View.GONE);

        driveClient.connect();

        tracker.a("Drive Backup");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Disconnects before calling super. The client object is kept, so the next t() reuses it
     * rather than rebuilding it.
     */
    @Override
    public void u() {
        if (driveClient != null)
            driveClient.disconnect();
        super.u();
    }
}
