/*
 * Runs the start screen: onViewCreated starts loading an interstitial ad, and onActivityCreated
 * wires the transfer and cloud buttons, plays their animations and asks for ad consent. The ad
 * field is shared state: the load callback sets it, load failure or showing the ad clears it, and
 * the transfer click reads it to choose between showing the ad or going straight to source
 * selection. Whether the ad is dismissed or fails to show, both paths end in the same navigation.
 * The cloud button, or a SHOW_BACKUPS intent extra, opens the backup activity. Every navigation
 * finishes the host activity.
 */
package app.backup;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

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
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.rennetix.android.phonebook.transfer.PhonebookTransferApplication;
import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.activity.DriveBackupActivity;
import com.rennetix.android.phonebook.transfer.activity.SelectSourceActivity;

import app.transfer.EventPoster;

import anim.CloudButtonAnimation;
import anim.TransferButtonAnimation;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link StartFragment.OnFragmentInteractionListener} interface.
 * Use the {@link StartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StartFragment extends Fragment
{
	/**
	 * Name of the private SharedPreferences file used by the transfer click listener.
	 */
	public static String PREFS_NAME = "com.rennetix.android.APP_STATE";
	/**
	 * The transfer click writes the current time in milliseconds under this key just before it
	 * shows a loaded ad; nothing in this class reads it.
	 */
	public static String FIRST_OPEN_KEY = "FIRST_OPEN";

	/**
	 * Set in onAttach by casting the host and cleared in onDetach; the interface has no methods,
	 * so it only forces the host's type.
	 */
	private OnFragmentInteractionListener listener;
	private TransferButtonAnimation buttonAnimator;
	ImageButton transferButton;
	ImageButton cloudButton;

	/**
	 * Null until a load succeeds, and null again after a failed load or once shown, so each loaded
	 * ad is shown at most once.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Attached to the ad only at click time, just before show.
	 */
	private FullScreenContentCallback fullScreenCallback = null;
	private InterstitialAdLoadCallback adLoadCallback = null;

	public StartFragment()
	{
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_start, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		try
		{
			// The completion listener is empty and the ad load below is issued without waiting for
			// it.
			MobileAds.initialize(
					getActivity(),
					new OnInitializationCompleteListener()
					{
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus)
						{
						}
					});

			adLoadCallback =
					new InterstitialAdLoadCallback()
					{
						@Override
						public void onAdFailedToLoad(LoadAdError adError)
						{
							Log.i("StartFragment", adError.getMessage());
							// Clearing the field makes a later transfer tap skip the ad and
							// navigate directly.
							interstitialAd = null;
						}

						@Override
						public void onAdLoaded(InterstitialAd ad)
						{
							interstitialAd = ad;
							Log.i("StartFragment", "onAdLoaded");
						}
					};

			this.fullScreenCallback = new FullScreenContentCallback()
			{
				@Override
				public void onAdDismissedFullScreenContent()
				{
					// Dismissal leads to the same destination as the no-ad branch of the transfer
					// click; finishing the host keeps Back from returning to the start screen.
					Intent intent = new Intent(StartFragment.this.getActivity(), SelectSourceActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					StartFragment.this.startActivity(intent);
					StartFragment.this.getActivity().finish();

					Log.d("TAG", "The ad was dismissed.");
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError)
				{
					// Navigating here as well keeps the user from being stuck on the start screen
					// when the ad cannot be displayed.
					Intent intent = new Intent(StartFragment.this.getActivity(), SelectSourceActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					StartFragment.this.startActivity(intent);
					StartFragment.this.getActivity().finish();

					// Called when ad fails to show.
					Log.d("TAG", "The ad failed to show.");
				}

				@Override
				public void onAdShowedFullScreenContent()
				{
					// Drop the reference once the ad has been shown.
					interstitialAd = null;
					Log.d("TAG", "The ad was shown.");
				}
			};

			// The result arrives asynchronously through adLoadCallback, so a tap before it arrives
			// takes the no-ad path; any exception thrown during this setup is only printed,
			// leaving the ad null.
			InterstitialAd.load(
					getActivity(),
					getString(R.string.interstetial_startscreen_ad_unit_id2),
					createAdRequest(),
					adLoadCallback);
		}
		catch(Exception e) {e.printStackTrace();}
	}

	private AdRequest createAdRequest()
	{
		// A plain request with no extras or targeting.
		return new AdRequest.Builder().build();
	}

	public void requestConsent()
	{

		// Stores the loaded dialog on the application and shows it only while the stored consent
		// state's status is REQUIRED. Each dismissal calls this method again, so the dialog returns until
		// that status changes.
		UserMessagingPlatform.loadConsentForm(
				getActivity(),
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
				{
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm)
					{
						((PhonebookTransferApplication)StartFragment.this.getActivity().getApplication()).setConsentForm(consentForm);

						// Reads the consent information that onActivityCreated stored on the
						// application before requesting the update, so this method relies on that
						// having run first.
						if(((PhonebookTransferApplication)StartFragment.this.getActivity().getApplication()).getConsentInformation().getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
						{
							consentForm.show(StartFragment.this.getActivity(), new ConsentForm.OnConsentFormDismissedListener()
							{
								@Override
								public void onConsentFormDismissed(FormError formError)
								{
									// Loads a fresh form and rechecks the status after each
									// dismissal, whether or not formError is set.
									requestConsent();
								}
							});
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener()
				{
					@Override
					public void onConsentFormLoadFailure(FormError formError)
					{
					}
				});
	}

	/**
	 * The arguments bundle is empty, and nothing in the fragment reads it.
	 */
	public static StartFragment newInstance()
	{
		StartFragment fragment = new StartFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Intent intent = this.getActivity().getIntent();

		// Defaults to false when the extra is absent.
		boolean showBackups = intent.getBooleanExtra("SHOW_BACKUPS", false);
		Log.i("StartFragment", "SHOW_BACKUPS: " + showBackups);

		if(showBackups) // opened from the backup notification
		{
			// Logs a notification/backup-click analytics event before leaving the screen.
			EventPoster.postMessage(
					this.getActivity(),
					getActivity().getString(R.string.ga_category_notification),
					getActivity().getString(R.string.ga_action_backup_click));

			// This call finishes the host, but the code below still runs and wires the buttons on
			// the finishing activity.
			openBackupActivity();
		}

		// The buttons are looked up through the activity, which by this callback holds the
		// fragment's inflated layout.
		transferButton = (ImageButton)getActivity().findViewById(R.id.imageButton_transfer);
		transferButton.setOnClickListener(transferClickListener);

		cloudButton = (ImageButton)getActivity().findViewById(R.id.imageButton_Cloud);
		cloudButton.setOnClickListener(cloudClickListener);

		transferButton.setVisibility(View.VISIBLE);

		this.buttonAnimator = new TransferButtonAnimation();
		buttonAnimator.setTarget(transferButton);

		final CloudButtonAnimation cloudAnimation = new CloudButtonAnimation();

		// The cloud button stays hidden until the transfer animation ends, so the two animations
		// play one after the other.
		cloudButton.setVisibility(View.INVISIBLE);
		cloudAnimation.setTarget(cloudButton);

		buttonAnimator.addListener(
				new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						Log.i("HomeFragment", "onAnimationEnd");
						cloudAnimation.start();
						cloudButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation)
					{
					}
				});
		buttonAnimator.start();

		// Marks the user as not under the age of consent for this request.
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

		// Keep a reference to the consent information instance.
		final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(getActivity());

		((PhonebookTransferApplication) getActivity().getApplication()).setConsentInformation(consentInformation);

		// Request an update.
		consentInformation.requestConsentInfoUpdate(
				getActivity(),
				params,
				new ConsentInformation.OnConsentInfoUpdateSuccessListener()
				{
					@Override
					public void onConsentInfoUpdateSuccess()
					{
						// requestConsent is called only when a form is available, and it shows the
						// form only while consent is still required.
						if(consentInformation.isConsentFormAvailable())
							requestConsent();
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener()
				{
					// An update failure is ignored; no form is shown and the screen works as
					// normal.
					@Override
					public void onConsentInfoUpdateFailure(FormError formError)
					{
					}
				});
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			listener = (OnFragmentInteractionListener)context;
		}
		catch(ClassCastException e)
		{
			// Rethrows with a message naming the host, so a misconfigured activity fails at attach
			// time.
			throw new ClassCastException(context.toString()
					                             + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Dropping the host reference prevents holding on to a detached activity.
		listener = null;
	}

	private void openBackupActivity()
	{
		// NEW_TASK with CLEAR_TOP and finishing the host mean Back does not return to the start
		// screen.
		Intent intent = new Intent(
				getActivity(),
				DriveBackupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		StartFragment.this.startActivity(intent);
		StartFragment.this.getActivity().finish();
	}

	public interface OnFragmentInteractionListener
	{
	}

	private View.OnClickListener transferClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Restore preferences
			SharedPreferences prefs = StartFragment.this.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			// The ad is shown only if it loaded and carries response info; otherwise the user goes
			// straight to source selection.
			if (interstitialAd != null && interstitialAd.getResponseInfo() != null) {

				// The callback must be set before show, because the navigation after the ad
				// happens only in its dismiss and fail-to-show handlers.
				interstitialAd.setFullScreenContentCallback(fullScreenCallback);

				SharedPreferences.Editor edit = prefs.edit();
				edit.putLong(FIRST_OPEN_KEY, System.currentTimeMillis());
				// commit writes synchronously, so the timestamp is stored before the ad takes over
				// the screen.
				edit.commit();

				interstitialAd.show(getActivity());
			} else {
				Intent intent = new Intent(
						StartFragment.this.getActivity(),
						SelectSourceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				StartFragment.this.getActivity().finish();
			}

		}
	};

	private View.OnClickListener cloudClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Shares the path used for the SHOW_BACKUPS extra, including finishing the host.
			openBackupActivity();
		}
	};
}
