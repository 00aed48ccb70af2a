package com.briletro.citro.Account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.digits.sdk.android.Digits;
import com.briletro.citro.Intro.LoginActivity;
import com.briletro.citro.Main.MainActivity;
import com.briletro.citro.R;
import com.briletro.citro.Services_And_Recivers.KeyLockService;
import com.briletro.citro.SettingsAppChooserListActivity;
import com.briletro.citro.ads.AdImageUtils;
import com.briletro.citro.ads.AdTrackRequest;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.ParseUser;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Centralized activity that provides functionality for interacting with the user's account.
 */
@SuppressWarnings("deprecation")
public class AccountSettingActivity extends Activity {

	private TextView earningsView;
	private ImageView profileImage;
	private ImageView profileBorder;
	private ProgressBar progressBar;
	private TextView versionText;
	public Switch appLaunchSwitch;
	private Switch lockSwitch;
	private Switch lockDateSwitch;
	private ProgressDialog progressDialog;
	private Context context = this;

	/**
	 * Create and build the user interface components
	 * @param savedInstanceState memory state of the activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting);

		loadProfile();
		loadSettings();
	}

	/**
	 * Load the user's profile data to display to them
	 */
	public void loadProfile()
	{
		versionText = (TextView) findViewById(R.id.versionText);
		versionText.setText(getResources().getString(R.string.app_name)+" "+getResources().getString(R.string.app_version));

		earningsView = (TextView) findViewById(R.id.earningsText);

		profileImage = (ImageView) findViewById(R.id.profileImage);
		profileBorder = (ImageView) findViewById(R.id.profileImageBorder);

		progressBar = (ProgressBar) findViewById(R.id.appProgressBar);

		String earnings = AppLaunchPrefs.getString(context, "_USER_CURRENT_POINTS_");
		String uid = AppLaunchPrefs.getString(context, "_USERNAME_");
		String name = AppLaunchPrefs.getString(context, "_NAME_");

		TextView nameText = (TextView) findViewById(R.id.usernameText);
		nameText.setText(name);

		// The literal "NULL" marks points that were never stored, and "0" is shown instead.
		if(earnings.equalsIgnoreCase("NULL"))
		{
			earnings = "0";
		}
		earningsView.setText(earnings);

		// The bar stays visible until one of the image callbacks below hides it.
		progressBar.setVisibility(View.VISIBLE);

		/**
		 * Load their profile picture, stored on facebook by their facebook ID
		 */
		ImageLoader.getInstance().loadImage("http://graph.facebook.com/"+uid+"/picture?width=100&height=100",
				new ImageLoadingListener() 
		{

					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) 
					{
						// The border is 66dp against a 58dp picture, which leaves 4dp of border on
						// each side of the hexagon.
						profileImage.setImageBitmap(AdImageUtils.cropToHexagon(loadedImage, (int) AdImageUtils.dpToPx(58f, getApplicationContext())));
						profileBorder.setImageBitmap(AdImageUtils.createHexagonBitmap((int) AdImageUtils.dpToPx(66f, getApplicationContext())));
						progressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) 
					{
						// This callback also hides the bar, so the spinner does not stay up when
						// no bitmap is delivered.
						progressBar.setVisibility(View.INVISIBLE);
					}
				});
	}

	/**
	 * Synchronize the user interface elements with the users settings stored locally
	 */
	public void loadSettings()
	{
		lockSwitch = (Switch) findViewById(R.id.showlockSwitch);
		lockDateSwitch = (Switch) findViewById(R.id.showlockdateSwitch);
		appLaunchSwitch = (Switch) findViewById(R.id.showapplaunchSwitch);

		boolean showlock = AppLaunchPrefs.getBoolean(context, "_SHOWLOCK_");
		boolean showlockdate = AppLaunchPrefs.getBoolean(context, "_SHOWLOCKDATE_");
		boolean launchapp = AppLaunchPrefs.getBoolean(context, "_APPLAUNCH_");

		if(showlock)
		{
			lockSwitch.setChecked(true);
		}
		else
		{
			lockSwitch.setChecked(false);
		}

		if(showlockdate)
		{
			lockDateSwitch.setChecked(true);
		}
		else
		{
			lockDateSwitch.setChecked(false);
		}

		if(launchapp)
		{
			appLaunchSwitch.setChecked(true);
		}
		else
		{
			appLaunchSwitch.setChecked(false);
		}
	}

	@Override 
	protected void onStart() { 
		super.onStart(); 
	} 

	@Override 
	protected void onStop() { 
		super.onStop(); 		 
	} 

	@Override 
	protected void onResume() { 
		super.onResume(); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_homey_account_setting,
				menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed here without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * If the app chooser returns OK, turn the app launcher setting on.
	 * If it was cancelled, restore the app launcher switch from the saved setting.
	 * @param requestCode the code provided when starting the activity.
	 * @param resultCode the result code provided when the activity exited
	 * @param data the data intent passed back from the other activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked. The only activity started for a result here is the app
		// chooser, with code 1.
		if (resultCode == Activity.RESULT_OK) 
		{
			// The launcher setting is stored only here, after the chooser returns OK.
			// enableapplauncher does not save it when the switch is turned on.
			appLaunchSwitch.setChecked(true);
			AppLaunchPrefs.putBoolean(context, "_APPLAUNCH_", true);
			Toast.makeText(context, "Your changes have been saved", Toast.LENGTH_SHORT).show();
		}
		else if (resultCode == RESULT_CANCELED)
		{
			// The switch was already flipped by the user before the chooser opened, so it is reset
			// from the stored value.
			if(AppLaunchPrefs.getBoolean(context, "_APPLAUNCH_"))
			{
				appLaunchSwitch.setChecked(true);
			}
			else
			{
				appLaunchSwitch.setChecked(false);
			}
			Toast.makeText(context, "Your changes have not been saved", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Launches the main activity.
	 * @param view the view generating the event
	 */
	public void FinishActivity(View view)
	{
		// MainActivity is started explicitly before finishing, so leaving this screen always lands
		// there. This does not depend on what is below in the stack.
		startActivity(new Intent(context,MainActivity.class));
		finish();
	}

	/**
	 * Launch the main activity when the user presses the back button on their device.
	 */
	@Override
	public void onBackPressed() {
		// The default back behaviour is replaced so Back behaves the same as FinishActivity.
		startActivity(new Intent(context,MainActivity.class));
		finish();
	}

	/**
	 * Launch the interests activity when the user clicks on the interests.
	 * @param view the view generating the event
	 */
	public void InterestActivity(View view)
	{
		startActivity(new Intent(context,AccountInterestList.class));
	}

	/**
	 * Launch the transaction history activity when the user clicks on the transaction history.
	 * @param view the view generating the event
	 */
	public void AccountTrxListActivity(View view)
	{
		startActivity(new Intent(context,AccountTrxList.class));
	}

	/**
	 * Log the user out of their account
	 * @param view the view generating the event
	 */
	public void doLogout(View view)
	{
		fbLogout(view);
	}

	/**
	 * Evaluate the switch toggle state and save the lock preference if it has been changed
	 * @param v the view generating the event
	 */
	public void enablelock(View v)
	{
		// The switch is compared with the stored value so the service is started or stopped, and
		// the server told, only on a real change.
		boolean showlock = AppLaunchPrefs.getBoolean(context, "_SHOWLOCK_");
		if(lockSwitch.isChecked())
		{
			if(!showlock)
			{
				startService(new Intent(context, KeyLockService.class));
				Toast.makeText(context, "Show Lock Screen turned on", Toast.LENGTH_SHORT).show();
				// The preference is written before updateLockStatus sends its request. The shown
				// handlers never roll it back, whatever the server answers.
				AppLaunchPrefs.putBoolean(context, "_SHOWLOCK_", true);
				updateLockStatus(true);
			}
		}
		else
		{
			if(showlock)
			{
				stopService(new Intent(context, KeyLockService.class));
				Toast.makeText(context, "Show Lock Screen turned off", Toast.LENGTH_SHORT).show();
				AppLaunchPrefs.putBoolean(context, "_SHOWLOCK_", false);
				updateLockStatus(false);
			}
		}
	}

	/**
	 * Updates the lockscreen activation status on the server.
	 * @param status boolean value that represents the current status of the lockscreen
	 */
	private void updateLockStatus(boolean status)
	{
		//set up api request with timestamp
		long timestamp = System.currentTimeMillis();
		String timestampId = String.valueOf(timestamp);
		AdTrackRequest trackRequest = new AdTrackRequest();
		String uid = AppLaunchPrefs.getString(context, "_USERNAME_");
		
		// The state defaults to "false", so only a true status sends "true".
		String state = "false";
		if(status)
		{
			state = "true";
		}
		
		// The state goes into the path as the text "true" or "false" after the timestamp.
		trackRequest.get("https://v2api.rewards.example/users/updatelockstatus/"+uid+"/"+AppLaunchPrefs.encodeTime(timestamp)+"/"+timestampId+"/"+state, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart() 
			{
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
			{
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) 
			{
				error.printStackTrace();
			}
		});
	}

	/**
	 * Evaluate the switch toggle state and save the show date preference if it has been changed
	 * @param v the view generating the event
	 */
	public void enablelockdate(View v)
	{
		// The stored date preference changes only when it differs from the switch, so the toast
		// appears only on a real change.
		boolean showlockdate = AppLaunchPrefs.getBoolean(context, "_SHOWLOCKDATE_");
		if(lockDateSwitch.isChecked())
		{
			if(!showlockdate)
			{
				Toast.makeText(context, "Show Date / Time turned on", Toast.LENGTH_SHORT).show();
				AppLaunchPrefs.putBoolean(context, "_SHOWLOCKDATE_", true);
			}
		}
		else
		{
			if(showlockdate)
			{
				Toast.makeText(context, "Show Date / Time turned off", Toast.LENGTH_SHORT).show();
				AppLaunchPrefs.putBoolean(context, "_SHOWLOCKDATE_", false);
			}
		}
	}

	/**
	 * Evaluate the switch toggle state and save the app launcher preference if it has been changed
	 * @param v the view generating the event
	 */
	public void enableapplauncher(View v)
	{
		boolean launchapp = AppLaunchPrefs.getBoolean(context, "_APPLAUNCH_");
		if(appLaunchSwitch.isChecked())
		{
			// Turning the switch on does not save anything yet. The saved value changes in
			// onActivityResult.
			if(!launchapp)
			{
				Intent intent = new Intent(context, SettingsAppChooserListActivity.class);
				startActivityForResult(intent,1);
			}
		}
		else
		{
			// Turning the switch off needs no chooser, so it is saved at once.
			if(launchapp)
			{
				Toast.makeText(context, "Show App Launcher turned off", Toast.LENGTH_SHORT).show();
				AppLaunchPrefs.putBoolean(context, "_APPLAUNCH_", false);
			}
		}
	}

	/**
	 * Show the Branch share dialog with a link to the app.
	 * @param view the view generating the event
	 */
	public void launchShareApp(View view)
	{
		// The "$og_" keys are Open Graph fields used for the shared link's preview. A
		// JSONException only skips the keys after the one that failed.
		JSONObject object = new JSONObject();

		try {
			object.put("name", "Citro - Lockscreen app that pays you for unlocking your MobileNumberAuthentication !");
			object.put("auto_deeplink_key_1", "This is an auto deep linked value");
			object.put("message", "Hey, check out this app !");
			object.put("$og_title", "Download the app now and earn FREE points!");
			object.put("$og_description", "Install this app with my referral code and earn FREE points");
			object.put("$og_image_url", "https://v2api.rewards.example/assets/img/share_og.png");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Branch.ShareLinkBuilder shareLinkBuilder = new Branch.ShareLinkBuilder(this, object)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
				.setMessage("Hey, check out this app !")
				.setSubject("Citro - Lockscreen app that pays you for unlocking your MobileNumberAuthentication !")
				.setStage("stage1")
				.setFeature("feature1")
				.addTag("Tag1")
				.addTag("Tag2")
				.setDefaultURL("https://play.google.com/store/apps/details?id=com.briletro.citro")
				.setCallback(new Branch.BranchLinkShareListener() {

					@Override
					public void onShareLinkDialogLaunched() {
						Log.i("BranchTestBed", "onShareLinkDialogLaunched()");
					}

					@Override
					public void onShareLinkDialogDismissed() {
						Log.i("BranchTestBed", "onShareLinkDialogDismissed()");
					}

					@Override
					public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
						if (error != null) {
							Log.i("BranchTestBed", "onLinkShareResponse... " + sharedLink + " " + sharedChannel+" "+error.getMessage());
						} else {
							Log.i("BranchTestBed", "onLinkShareResponse... " + sharedLink + " " + sharedChannel);
						}
					}

					@Override
					public void onChannelSelected(String selectedChannel) {
						Log.i("BranchTestBed", "onChannelSelected... " + selectedChannel);
					}
				});
		shareLinkBuilder.shareLink();
	}

	/**
	 * Launch the play store for the user to rate the app.
	 * @param view the view generating the event
	 */
	public void launchRateApp(View view)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.briletro.citro&hl=en"));
		startActivity(i);
	}

	/**
	 * Launch a webviewer to provide the user with a feedback form to submit their comments.
	 * @param view the view generating the event
	 */
	public void showReportProblem(View view)
	{
		Intent reportIntent = new Intent(context, StaticWebViewerActivity.class);
		reportIntent.putExtra("url", "https://v2api.rewards.example/feedback.php");
		startActivity(reportIntent);
	}

	/**
	 * Launch a webviewer to provide the user with a help document describing how to use the app.
	 * @param view the view generating the event
	 */
	public void showHelp(View view)
	{
		Intent helpIntent = new Intent(context, StaticWebViewerActivity.class);
		helpIntent.putExtra("url", "https://v2api.rewards.example/help.html");
		startActivity(helpIntent);
	}

	/**
	 * Launch a webviewer to provide the user with the terms and conditions.
	 * @param view the view generating the event
	 */
	public void showTerms(View view)
	{
		Intent termsIntent = new Intent(context, StaticWebViewerActivity.class);
		termsIntent.putExtra("url", "https://v2api.rewards.example/terms.html");
		startActivity(termsIntent);
	}

	/**
	 * Log the user out from facebook.
	 * @param view the view generating the event
	 */
	public void fbLogout(View view)
	{
		// completeLogout dismisses the dialog, and is reached only after initTwitter has parsed the
		// keys; a failed key request dismisses it too.
		progressDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
		initTwitter();
	}

	/**
	 * Fetch the Twitter keys from the server, initialise Fabric with them and then complete the logout.
	 */
	private void initTwitter()
	{
		long timestamp = System.currentTimeMillis();
		final AdTrackRequest trackRequest = new AdTrackRequest();
		trackRequest.get("https://v2api.rewards.example/sys/gettwitter/"+AppLaunchPrefs.encodeTime(timestamp)+"/"+String.valueOf(timestamp), new AsyncHttpResponseHandler() 
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) 
			{
				try 
				{
					String jsonResponse = new String(responseBody, "UTF-8");
					String decryptedResponse = trackRequest.decrypt(jsonResponse);

					// The decrypted body must look like
					// {"system":{"TWITTER_KEY":...,"TWITTER_SECRET":...}}. If a key is missing, a
					// JSONException skips the initialisation and completeLogout, and the user is
					// told to try again.
					JSONObject responseJson = new JSONObject(decryptedResponse);
					JSONObject system = responseJson.getJSONObject("system");
					
					TwitterAuthConfig authConfig = new TwitterAuthConfig(system.getString("TWITTER_KEY"),
							system.getString("TWITTER_SECRET"));
					// This initialisation must finish before completeLogout runs, because
					// completeLogout follows it in the same try block.
					Fabric.with(getApplicationContext(), new Crashlytics(), new TwitterCore(authConfig), new Digits());
					completeLogout();
					
				} catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();

				} catch (JSONException e) {
					progressDialog.dismiss();
					Toast.makeText(context, "Error processing. Please try again. ["+statusCode+"]", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) 
			{
				// Without the keys the logout cannot complete; the user may try again.
				progressDialog.dismiss();
				Toast.makeText(context, "Error processing. Please try again. ["+statusCode+"]", Toast.LENGTH_SHORT).show();
				// A failed connection brings no body.
				if (responseBody != null)
				try 
				{
					String jsonResponse = new String(responseBody, "UTF-8");
					String decryptedResponse = trackRequest.decrypt(jsonResponse);
					Log.e("Response ="  , decryptedResponse);
					
				} catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Log out of Facebook and the other SDK sessions, clear the local login flags and return to the login screen.
	 */
	public void completeLogout()
	{
		LoginManager.getInstance().logOut();
		ParseUser.logOut();
		Toast.makeText(context, "Successfully logged out from Facebook", Toast.LENGTH_SHORT).show();
		// Both login flags are cleared so the next launch does not treat the user as signed in.
		AppLaunchPrefs.putBoolean(context, "_AUTHENTICATED_", false);
		AppLaunchPrefs.putBoolean(context, "_MOBILE_AUTHENTICATE_FLAG", false);	
		
		Digits.getSessionManager().clearActiveSession();
		
		Intent loginIntent = new Intent(context, LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK works only together with FLAG_ACTIVITY_NEW_TASK. Together they
		// empty the back stack, so Back from the login screen does not return to account screens.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The dialog is dismissed before finish() so it does not outlive the activity window.
		progressDialog.dismiss();
		startActivity(loginIntent);
		finish();
	}
}
