/*
 * Holds app-wide state for the screens: a Tracker, the Drive client built by connectDrive(), the
 * consent objects and a hasBackup flag; it also hands out the rater bound to this application. Two
 * static helpers report the default locale's language and the device's country from telephony.
 * connectDrive() must run after sign-in, or getDriveService() returns null.
 */
package com.rennetix.android.phonebook.transfer;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;
import java.util.Locale;

import apprater.AppRater;

/**
 * The application: holds the analytics tracker, the Drive client of the signed-in account, the
 * consent state and the rater, and tells the device's language and country.
 */
public class PhonebookTransferApplication extends Application {

    /**
     * The preferences file and key of the Drive root URL; without a value, Drive's own is used.
     */
    public static final String SETTINGS = "settings";
    public static final String DRIVE_ROOT_URL = "DRIVE_ROOT_URL";

    private final Tracker tracker = new Tracker();
    private Drive driveService;
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * Kept only in memory, so it is false again after the process restarts.
     */
    private boolean hasBackup;

    public static String getLanguageCode() {
        // Only the language part of the default locale, for example "en" for English in any
        // region.
        return Locale.getDefault().getLanguage();
    }

    /**
     * The SIM's country, else the network's, in lower case; null when neither is known.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service means no country.
        if (manager == null) {
            return null;
        }
        String country = manager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = manager.getNetworkCountryIso();
        }
        // Locale.US keeps the lower-casing independent of the device language, so "DE" becomes
        // "de".
        return TextUtils.isEmpty(country) ? null : country.toLowerCase(Locale.US);
    }

    public Tracker getTracker() {
        return tracker;
    }

    public String[] getPromoApps() {
        return getResources().getStringArray(R.array.promo_apps);
    }

    public AppRater getRater() {
        // Rebinds the shared rater to this application on every call, so callers can use it at
        // once.
        return AppRater.getInstance().with(this);
    }

    public Drive getDriveService() {
        return driveService;
    }

    /**
     * Builds the Drive client for the signed-in account, authorised for the drive.file scope that
     * the sign-in asks for.
     */
    public void connectDrive(GoogleSignInAccount account) {
        // A stored value replaces Drive's default endpoint for every request of the client built
        // below.
        String rootUrl = getSharedPreferences(SETTINGS, MODE_PRIVATE).getString(DRIVE_ROOT_URL, Drive.DEFAULT_ROOT_URL);
        GoogleAccountCredential credential = GoogleAccountCredential
                .usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE))
                .setSelectedAccountName(account.getEmail());
        // Replaces any earlier client, so calling this again after switching accounts points later
        // requests at the new one.
        driveService = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(rootUrl)
                .setApplicationName(getString(R.string.app_name))
                .build();
    }

    public ConsentInformation getConsentInformation() {
        return consentInformation;
    }

    public void setConsentInformation(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void setConsentForm(ConsentForm consentForm) {
        this.consentForm = consentForm;
    }

    /**
     * Set by the backup screen: whether there is a backup.
     */
    public boolean hasBackup() {
        return hasBackup;
    }

    public void setHasBackup(boolean hasBackup) {
        this.hasBackup = hasBackup;
    }
}
