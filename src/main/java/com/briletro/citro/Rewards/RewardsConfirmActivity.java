/*
 * Shows one reward's details and runs the redemption flow for it. Tapping Redeem compares the
 * reward's cost with the points stored in AppLaunchPrefs. With enough points, a confirm dialog
 * leads to a mobile-number dialog for ELECTRONIC rewards or to a captcha dialog for other types. A
 * passed captcha or a confirmed mobile number calls initRedemption, whose reference code feeds
 * processRedeem. processRedeem redeems through ApiRequest, records the voucher on the reward
 * server, stores the returned user totals and broadcasts "refresh". Requests to the reward server
 * send their parameters through Crypto, and replies are read through AdTrackRequest.decrypt.
 */
package com.briletro.citro.Rewards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briletro.citro.Main.MainActivity;
import com.briletro.citro.R;
import com.briletro.citro.ads.AdTrackRequest;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.citro.ads.Crypto;
import com.briletro.net.ApiError;
import com.briletro.net.ApiRequest;
import com.briletro.net.Reward;
import com.briletro.net.ApiVoucher;
import com.briletro.net.BaseResponse;
import com.briletro.net.RequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsConfirmActivity extends AppCompatActivity
{

	/* ----- Fields ----- */
    private TextView rewardNameText, descriptionText, tosText, pointsRequiredText, pointsHaveText, redeemButton;
    /**
     * These are copied from the rewardinfo bundle in onCreate and read again during redemption.
     * rewardType and rewardField decide whether a mobile-number parameter is sent.
     */
    private String rewardId, rewardName, rewardDescription, rewardImageUrl, rewardLogo, rewardExpiry, rewardType, rewardField;
    /**
     * The reward's cost, compared with the stored points when Redeem is tapped and sent as
     * udh_points in the update post.
     */
    private int rewardPoints;
    private Context context = this;
    private String[] terms;
    private ImageView rewardImage;
    /**
     * Set from the reply to initRedemption. It is sent as the ref parameter of the voucher request
     * and as ref_code in the update post.
     */
    String refCode;
    private String mobileNumber;
    /**
     * Set only by showCaptchaDialog, so it stays null on the ELECTRONIC path; each dismiss checks
     * for null first.
     */
    private AlertDialog captchaDialog;
    /**
     * Built by showMobileDialog. processRedeem reads the typed number from its view, so the
     * ELECTRONIC path needs this dialog created first.
     */
    private AlertDialog mobileDialog;
    private ProgressBar loader;
    private EditText captchaAnswer;
    private ProgressBar captchaProgress, linearProgress;
    private ImageView captchaImage;
    private Crypto cipher;
    private boolean resumed;
    private RewardsDialogFragment successDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citro_reward_confirm);
        getSupportActionBar().setLogo(R.drawable.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_color_gradient));

        loader = (ProgressBar) findViewById(R.id.reward_loader2);
        rewardNameText = (TextView) findViewById(R.id.reward_name);
        pointsRequiredText = (TextView) findViewById(R.id.reward_point_required);
        pointsHaveText = (TextView) findViewById(R.id.reward_point_have);
        rewardImage = (ImageView) findViewById(R.id.reward_image);
        descriptionText = (TextView) findViewById(R.id.reward_description);
        tosText = (TextView) findViewById(R.id.reward_tos_str);

        redeemButton = (TextView) findViewById(R.id.reward_redeem);
        redeemButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Check if the reward's points are less than user's points
                // if yes, proceed
                // if no, show insufficient points popup
                // Any value other than "NULL" must parse as an integer, or Integer.valueOf throws
                // NumberFormatException.
                String userPointsStr = userPoints();
                // Example: with rewardPoints 500 and stored points "500", the check fails and the
                // confirm dialog opens. With a stored "NULL", 500 > 0 and the insufficient dialog
                // shows. Having exactly the required points is enough.
                if (rewardPoints > Integer.valueOf(userPointsStr))
                {
                    showInsufficientPointsDialog();
                }
                else
                {
                	showConfirmDialog();
                }
            }
        });

        // Get the reward info bundle from the intent
        Intent intent = getIntent();
        // Without the bundle there is nothing to show. The return after finish keeps onCreate from
        // reaching the code below with unset fields.
        if (intent.hasExtra("rewardinfo"))
        {
            Bundle parcel = intent.getBundleExtra("rewardinfo");

            // The elements are loaded at this step, not yet processed
            rewardId = parcel.getString("id");
            rewardName = parcel.getString("name");
            rewardDescription = parcel.getString("desc");
            rewardImageUrl = parcel.getString("imageurl");
            rewardLogo = parcel.getString("logo");
            rewardType = parcel.getString("type");
            // getInt gives 0 when points is absent, and the display below shows that as FREE.
            rewardPoints = parcel.getInt("points");
            rewardField = parcel.getString("field");
            rewardExpiry = parcel.getString("expiry");
            // The tos array must be present, because the terms loop below reads its length.
            terms = parcel.getStringArray("tos");
        }
        else
        {
            Toast.makeText(context, "There was an error opening this screen", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Initialize the elements in this activity from the fields read above
        rewardNameText.setText(rewardName);
        descriptionText.setText(rewardDescription);
        // Only a strictly positive cost is printed as a number: 250 gives "250 points", while 0 or
        // less gives "FREE".
        if (rewardPoints > 0)
        {
            pointsRequiredText.setText(String.valueOf(rewardPoints) + " points");
        }
        else
        {
            pointsRequiredText.setText("FREE");
        }
        pointsHaveText.setText(userPoints() + " points");

        // rewardExpiry holds epoch seconds as decimal text. An empty string skips formatting, and
        // non-numeric text makes Long.valueOf throw NumberFormatException.
        if (!rewardExpiry.isEmpty())
        {
            long expiryDateNum = Long.valueOf(rewardExpiry);
            // Date takes milliseconds, so the seconds are multiplied by 1000; for example,
            // 1500000000 becomes 1500000000000.
            expiryDateNum *= 1000;
            Date expiryDate = new Date(expiryDateNum);
            SimpleDateFormat expiryDateFormat = new SimpleDateFormat("dd MMMMM yyyy", Locale.getDefault());
            String expiryDateString = expiryDateFormat.format(expiryDate);
        }



        // Each term becomes a bulleted line. Terms {"A", "B"} build "Terms of use:<br>&#8226;
        // A<br>&#8226; B<br>", which Html.fromHtml turns into text with a bullet and a line break
        // per term. An empty array leaves only the heading.
        String termsText = "Terms of use:<br>";
        for (int i = 0; i < terms.length; i++)
        {
        	termsText += "&#8226; " + terms[i] + "<br>";
        }
        tosText.setText(Html.fromHtml(termsText));

        setTitle(rewardName);
        ImageLoader.getInstance().displayImage(rewardImageUrl, rewardImage);

        // Set the reward name as the title
        getSupportActionBar().setTitle(rewardName);

    }

    /** The stored points, where a stored "NULL" (any case) counts as zero points. */
    private String userPoints()
    {
        String points = AppLaunchPrefs.getString(context, "_USER_CURRENT_POINTS_");
        return points.equalsIgnoreCase("NULL") ? "0" : points;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }


    // Track whether the activity is in the foreground so error dialogs are only shown while visible
    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
    }



    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
    }



    /**
     * Opens a redemption for the stored username and keeps the reply's reference code for
     * processRedeem. The parameter string goes through cipher.encrypt and then cipher.encode, and
     * is sent as json, the only field of a fresh RequestParams. It is called from the captcha's
     * success path and from the mobile dialog's Yes button.
     */
    public void initRedemption()
    {
        // One millisecond value goes into the URL both raw and through AppLaunchPrefs.encodeTime,
        // so both parts describe the same instant.
        long timeStamp = System.currentTimeMillis();
        RequestParams initParams = new RequestParams();
        final String initRedeemUsername = AppLaunchPrefs.getString(context, "_USERNAME_");
        initParams.put("udh_username", initRedeemUsername);
        initParams.put("status_redemption", "open");

    	cipher = Crypto.getInstance();

        String encryptedParams = cipher.encrypt(initParams.toString());

        RequestParams postParams = new RequestParams();
        postParams.put("json", cipher.encode(encryptedParams));

        final AdTrackRequest request = new AdTrackRequest();

        String url = "https://api.rewards.example/users/init_redemption/" + initRedeemUsername + "/" + AppLaunchPrefs.encodeTime(timeStamp) + "/" + String.valueOf(timeStamp) ;

        request.post(url, postParams, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {

                try
                {
                    String responseStr = new String(responseBody, "UTF-8");
                    // The body is read as UTF-8 text and passed through request.decrypt before it
                    // is parsed as JSON.
                    String decrypted = request.decrypt(responseStr);
                    
                    Log.e("InitRedemption", decrypted);

                    // The branch is chosen by a substring match on the decrypted text. Without
                    // "response", a "failed" object holding a "reason" string is required;
                    // otherwise the captcha closes with an error toast.
                    JSONObject initRedeemObject = new JSONObject(decrypted);

                    /*
                    Handling Success Request
                     */
                    if (decrypted.contains("response"))
                    {
                        refCode = initRedeemObject.getString("response");
                        // refCode is assigned before this call because processRedeem sends it in
                        // both of its requests.
                        processRedeem();
                    }
                    /*
                    Handling Failed Request
                     */
                    else
                    {
                    	JSONObject failedObject = initRedeemObject.getJSONObject("failed");
                        String failedReason = failedObject.getString("reason");

                        if (captchaDialog != null)
                        {
                            captchaDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), failedReason, Toast.LENGTH_LONG).show();

                    }
                }
                catch (JSONException e)
                {
                    if (captchaDialog != null)
                    {
                        captchaDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "Error processing. Please try again.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                // A failed request is only logged. A captcha dialog, if one is open, stays open
                // with its progress bar still shown. The null check covers a failed connection
                // that brings no body.
                Log.e("InitRedeemRequestFailed", errorResponse == null ? "no response" : new String(errorResponse));
                e.printStackTrace();
            }
        });
    }




    /**
     * Sends the redeem request using refCode and, for ELECTRONIC rewards, the number typed into
     * mobileDialog. On success with a voucher code it posts the voucher details to the update URL
     * and shows the success dialog without waiting for that post's reply. On failure it shows a
     * toast and the error dialog.
     */
    public void processRedeem()
    {
        Log.e("RewardsConfirmActivity", "Process Redeem");

        // Send the redeem request
        Reward.ApiParam additionalParam = null;
        Reward.ApiParam refParam = null;

        // For ELECTRONIC rewards the number is read here, after the init reply arrives, from the
        // EditText of the already closed mobile dialog. The parameter's name comes from the
        // reward's field value.
        if (rewardType.equalsIgnoreCase("ELECTRONIC"))
        {
            mobileNumber = ((EditText) mobileDialog.findViewById(R.id.mobileNoEditText)).getText().toString();
            additionalParam = new Reward.ApiParam(rewardField);
            additionalParam.setValue(mobileNumber);
            Log.d("mRewardField", rewardField);
            Log.d("mRewardMobileNo", mobileNumber);
        }

        refParam = new Reward.ApiParam("ref");
        refParam.setValue(refCode);

        // When a mobile parameter exists, it comes before ref in the array; other reward types
        // send ref alone.
        Reward.ApiParam[] apiParams = null;
       	if (additionalParam != null)
       	{
       		apiParams = new Reward.ApiParam[] { additionalParam, refParam };
       	}
       	else
       	{
           	apiParams = new Reward.ApiParam[] { refParam };
       	}

        ApiRequest.redeemVoucher(rewardId, apiParams, new RequestCallback()
        {
            @Override
            public void onComplete(BaseResponse response, final ApiError error)
            {
                // If the redeem request passed
                if (error == null)
                {
                    // When error is null the response is cast to ApiVoucher, so redeemVoucher has
                    // to deliver that type on success.
                    final ApiVoucher apiResponse = (ApiVoucher) response;
                    final String username = AppLaunchPrefs.getString(context, "_USERNAME_");
                    String voucherCode = apiResponse.getCode();
                    String transactionId = apiResponse.getTransactionId();
                    String serialNo = apiResponse.getSn();


                    Log.e("VoucherCode", "received");

                    RequestParams redeemParams = new RequestParams();
                    redeemParams.put("udh_username", username);
                    redeemParams.put("udh_vouchercode", voucherCode);
                    redeemParams.put("udh_trx_id", transactionId);
                    redeemParams.put("udh_serialno", serialNo);
                    redeemParams.put("udh_logo", rewardLogo);
                    // The voucher's terms are sent as a JSON array string; for example, {"A", "B"}
                    // becomes ["A","B"].
                    redeemParams.put("udh_terms", new JSONArray(Arrays.asList(apiResponse.getTos())).toString());
                    redeemParams.put("ref_code", refCode);
                    redeemParams.put("udh_points", String.valueOf(rewardPoints));
                    redeemParams.put("udh_name", rewardName);
                    redeemParams.put("udh_reward_id", apiResponse.getId());

                    // The expiry is sent as epoch milliseconds from getTime, or as an empty string
                    // when the voucher has none.
                    if (apiResponse.getExpired() != null)
                    {
                        redeemParams.put("udh_expirydate", String.valueOf(apiResponse.getExpired().getTime()));
                    }
                    else
                    {
                        redeemParams.put("udh_expirydate", "");
                    }

                	cipher = Crypto.getInstance();

                    // The params are encrypted before json is added, which keeps the json field
                    // out of its own plaintext. The plain fields above are still sent beside it.
                    String encRedeemParam = cipher.encrypt(redeemParams.toString());

                    redeemParams.put("json", cipher.encode(encRedeemParam));

                    long timeStamp = System.currentTimeMillis();
                    final AdTrackRequest request = new AdTrackRequest();
                    String url = "https://api.rewards.example/users/updateuserredemption/" + username + "/" + AppLaunchPrefs.encodeTime(timeStamp)
                            + "/" + String.valueOf(timeStamp);
                    // An empty voucher code is a failed redemption (below), so it is not recorded.
                    if (!voucherCode.equals(""))
                    request.post(url, redeemParams, new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                        {
                            try
                            {
                                String responseStr = new String(responseBody, "UTF-8");
                                String decrypted = request.decrypt(responseStr);
                                
                                
                                // POST request Success Response
                                Log.e("response", decrypted);

                                // Decrypted Response
                                JSONObject json = new JSONObject(decrypted);
                                // Only a reply with a non-null user object updates the four stored
                                // totals. Any other reply changes nothing.
                                if (json != null && !json.isNull("user"))
                                {
                                    JSONObject user = json.getJSONObject("user");
                                    AppLaunchPrefs.putString(context, "_USER_CURRENT_EARNINGS_", user.getString("users_currentearnings"));
                                    AppLaunchPrefs.putString(context, "_USER_TOTAL_EARNINGS_", user.getString("users_totalearnings"));
                                    // userPoints reads this value, so later points checks in this
                                    // screen use the updated balance.
                                    AppLaunchPrefs.putString(context, "_USER_CURRENT_POINTS_", user.getString("users_currentpoints"));
                                    AppLaunchPrefs.putString(context, "_USER_TOTAL_POINTS_", user.getString("users_totalpoints"));
                                    Log.d("RewardsConfirmActivity", "send local broadcast");
                                    // The "refresh" intent goes through LocalBroadcastManager, so
                                    // only receivers registered in this app's process get it.
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                                            new Intent("refresh"));
                                }
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                        {
                            Log.e("Error", e.getMessage());
                            Log.e("StatusCode = ", String.valueOf(statusCode));
                            // A failed connection brings no body.
                            if (errorResponse != null)
                            try
                            {
                                String errorResponseStr = new String(errorResponse, "UTF-8");
                                Log.e("response = ", errorResponseStr);
                                Log.e("response = ", request.decrypt(errorResponseStr));
                            }
                            catch (UnsupportedEncodingException e1)
                            {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    });

                    // These keys match the ones RewardsDialogFragment reads. DialogStatus
                    // "Success" is not "view", so the fragment keeps its status label visible.
                    Bundle bundle = new Bundle();
                    bundle.putString("DialogStatus", "Success");
                    bundle.putString("rewardsName", rewardName);
                    bundle.putString("rewardsVoucherCode", apiResponse.getCode());
                    bundle.putString("rewardsImageURL", rewardImageUrl);
                    bundle.putStringArray("rewardsTerms", apiResponse.getTos());
                    // An empty voucher code counts as a failed redemption even though error was
                    // null. getCode must not return null here, or equals throws.
                    if (apiResponse.getCode().equals(""))
                    {
                        Toast.makeText(getApplicationContext(), "Redemption failed, Try again after 30 minutes ", Toast.LENGTH_LONG).show();
                        if (captchaDialog != null)
                        {
                            captchaDialog.dismiss();
                        }
                    }
                    else
                    {
                        successDialog = new RewardsDialogFragment();
                        successDialog.setArguments(bundle);
                        successDialog.show(getSupportFragmentManager(), "RewardsDialogFragment");
                        if (captchaDialog != null)
                        {
                            captchaDialog.dismiss();
                        }
                    }
                }
                // If the redeem request failed
                else
                {
                    if (captchaDialog != null)
                    {
                        captchaDialog.dismiss();
                    }
                    // The message appears as a toast right away. It appears again in the error
                    // dialog only if the activity is in the foreground.
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("RewardsConfirmActivity", "An error occured, code: " + error.getCode() + "; message: " + error.getMessage());
                    showErrorDialog(error.getMessage());
                }
            }
        });
    }


    // Case the user has insufficient points
    public void showInsufficientPointsDialog()
    {
        LayoutInflater inflater = getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The dialog cannot be cancelled, so only its OK button closes it.
        View view = inflater.inflate(R.layout.activity_citro_rewards_insufficient_dialog, null);
        builder.setView(view)
                .setCancelable(false)
                .setTitle("Insufficient Points")
                .setMessage("Sorry, you do not have sufficient to redeem this reward")
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    // Nothing to do here, because an AlertDialog button closes the dialog after
                    // its listener runs.
                    public void onClick(final DialogInterface dialog, int id)
                    {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    // Captcha dialog the user has to pass before a non-electronic reward is redeemed
    public void showCaptchaDialog()
    {
    	
        // The captcha layout is inflated into a new LinearLayout. Its views are kept in fields
        // because the callbacks of loadCaptcha and checkCaptcha fill and read them.
        LinearLayout layout = new LinearLayout(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.captcha, layout);
        captchaAnswer = (EditText) layout.findViewById(R.id.answer);
        captchaImage = (ImageView) layout.findViewById(R.id.captcha_image);
        captchaProgress = (ProgressBar) layout.findViewById(R.id.progressBar);
        linearProgress = (ProgressBar) layout.findViewById(R.id.linear_progress_bar);
        // The image request runs asynchronously, so the spinner shown on the next line is still
        // visible until loadCaptcha's success callback hides it.
        loadCaptcha();
        captchaProgress.setVisibility(View.VISIBLE);

        // The buttons get null listeners here only so that they exist; their real handlers are
        // attached after show.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(layout).setPositiveButton("Verify", null)
                .setNeutralButton("Cancel", null).setNegativeButton("Reload", null);
        captchaDialog = builder.create();
        captchaDialog.setCancelable(false);

        captchaDialog.show();

        // getButton returns the buttons only once the dialog is shown. A listener set this way
        // replaces the default one, so Verify and Reload leave the dialog open.
        captchaDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkCaptcha();
            }
        });

        captchaDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel closes the dialog and starts MainActivity; this activity is not finished.
                captchaDialog.dismiss();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        captchaDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reload fetches a new captcha image into the same ImageView.
                loadCaptcha();
            }
        });
    }
       

    /**
     * Sends the typed answer with the stored username and starts initRedemption when the reply's
     * status is exactly "Success". An empty answer only shows the instruction toast. While the
     * request runs, the input is hidden behind the linear progress bar, and a wrong answer or an
     * unreadable reply brings the input back.
     */
    public void checkCaptcha()
    {
    	String answerText = captchaAnswer.getText().toString();
    	if (answerText.length() == 0)
    	{
    		Toast.makeText(context, R.string.instruction, Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
    		captchaAnswer.setVisibility(View.INVISIBLE);
    		linearProgress.setVisibility(View.VISIBLE);
    		long timeStamp = System.currentTimeMillis();
            RequestParams params = new RequestParams();
            params.put("udc_fb_id", AppLaunchPrefs.getString(context, "_USERNAME_"));
            params.put("udc_captchaword", answerText);
            
        	cipher = Crypto.getInstance();
            String encryptedParams = cipher.encrypt(params.toString());
            // As in processRedeem, json is added after encryption, so the plain fields travel
            // beside it.
            params.put("json", cipher.encode(encryptedParams));
            final AdTrackRequest request = new AdTrackRequest();
            String url = "https://api.rewards.example/users/checkcaptcha/" + AppLaunchPrefs.encodeTime(timeStamp) + "/" + String.valueOf(timeStamp) ;
            request.post(url, params, new AsyncHttpResponseHandler()
            {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String responseStr;
					try 
					{
						responseStr = new String(responseBody, "UTF-8");
						Log.e("CheckCaptcha Res", responseStr);
						String response = request.decrypt(responseStr);
						JSONObject captchaReply = new JSONObject(response);
			            String status = captchaReply.getString("response");

			            // The comparison is case-sensitive: a status of "success" counts as a
			            // wrong answer.
			            if (status.equals("Success")){
			                // Captcha accepted, start the redemption
			                initRedemption();

			            }
			            else
			            {
			            	linearProgress.setVisibility(View.INVISIBLE);
			           		captchaAnswer.setVisibility(View.VISIBLE);
			           		Toast.makeText(context, "Invaild Answer Please Try Again", Toast.LENGTH_SHORT).show();
			            }

					} 
					catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}
					catch (JSONException e) 
					{
						// A reply that cannot be read brings the input back for another try.
						linearProgress.setVisibility(View.INVISIBLE);
						captchaAnswer.setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) 
				{
					Log.e("CHECK_CAPTCHA Failed", "error:" + e);
					String errorResponseStr;
					// A failed connection brings no body.
					if (errorResponse != null)
					try {
						errorResponseStr = new String(errorResponse, "UTF-8");
						Log.e("Response ", errorResponseStr);
						Log.e("statusKey", String.valueOf(statusCode));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
					e.printStackTrace();
					
				}
            });
    		
    	}
    }

    /**
     * Requests a captcha for the stored username, loads the reply's response.image URL into
     * captchaImage with Picasso, and hides the spinner. captchaImage and captchaProgress must
     * already be assigned, which showCaptchaDialog does before its first call.
     */
    public void loadCaptcha()
    {

        long timeStamp = System.currentTimeMillis();
        RequestParams params = new RequestParams();
        params.put("udc_fb_id", AppLaunchPrefs.getString(context, "_USERNAME_"));
        
    	cipher = Crypto.getInstance();
        String encryptedParams = cipher.encrypt(params.toString());
        params.put("json", cipher.encode(encryptedParams));
        final AdTrackRequest request = new AdTrackRequest();
        String url = "https://api.rewards.example/users/sendcaptcha/" + AppLaunchPrefs.encodeTime(timeStamp) + "/" + String.valueOf(timeStamp) ;
        request.post(url, params, new AsyncHttpResponseHandler()
        {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String responseStr;
				try {
					responseStr = new String(responseBody, "UTF-8");
					String response = request.decrypt(responseStr);
					Log.e("Response :", response);
		            JSONObject captchaRes = new JSONObject(response);
		            // The reply must hold a response object with an image string. Otherwise the
		            // JSONException is printed and the spinner stays visible.
		            JSONObject responseObject = captchaRes.getJSONObject("response");
		            String imageUrl = responseObject.getString("image");
		            Picasso.with(context).load(imageUrl).into(captchaImage);
		            captchaProgress.setVisibility(View.INVISIBLE);

					
				} 
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) 
			{
				Log.e("Captcha Image Failed", "error:" + e);
				String errorResponseStr;
				// A failed connection brings no body.
				if (errorResponse != null)
				try {
					errorResponseStr = new String(errorResponse, "UTF-8");
					Log.e("Response ", errorResponseStr);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				e.printStackTrace();
				
			}
        });
    }


    // Case the user has sufficient points
    // Dialog that comes up after the user taps on the Redeem button, and has the user confirm if they want the reward or not
    private void showConfirmDialog()
    {
        LayoutInflater inflater = getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = inflater.inflate(R.layout.activity_citro_rewards_confirm_dialog, null);
        // The dialog cannot be cancelled, so Yes and No are the only ways out, and both close it.
        builder.setView(view).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

               // The type check ignores case, so "electronic" also opens the mobile dialog. Every
               // other type goes to the captcha.
               if (rewardType.equalsIgnoreCase("ELECTRONIC"))
                {
                    // Show Mobile Dialog
                	showMobileDialog();
                }
                else
                {
                    // Show Captcha Dialog
                	showCaptchaDialog();
                }
            	dialog.cancel();

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Asks for a mobile number for ELECTRONIC rewards. Yes starts initRedemption with no captcha
     * step, and processRedeem later reads the number from this dialog's view.
     */
    private void showMobileDialog()
    {
        LayoutInflater inflater = getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = inflater.inflate(R.layout.activity_citro_rewards_mobile_dialog, null);

        builder.setView(view).setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    	initRedemption();
                        dialog.cancel();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        // The dialog is stored in a field so processRedeem can still find its EditText after the
        // dialog is closed.
        mobileDialog = builder.create();
        mobileDialog.show();
    }



    /**
     * Builds the dialog on every call but shows it only while resumed. An error that arrives after
     * onPause is seen only as the toast from processRedeem.
     */
    public void showErrorDialog(String error)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false).setTitle("Redemption Error").setMessage(error)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    	dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        if (resumed)
        {
            alertDialog.show();
        }
    }


}
