/*
 * Shows the interests from a string array as a multiple-choice list, lets the user tick them and
 * sends the choice to the server. On create, checks are restored from a cached comma-separated
 * pref, or fetched with loadInterests when the cached value equals "NULL" ignoring case. The save
 * menu item collects the checked rows into names and 1-based ids, caches the names, and hands them
 * to saveInterests, which encrypts and posts them and closes the screen on a successful HTTP
 * response.
 */
package com.briletro.citro.Account;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briletro.citro.R;
import com.briletro.citro.ads.AdTrackRequest;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.citro.ads.Crypto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public class AccountInterestList extends AppCompatActivity {
	
	private Crypto cipher;
	private ProgressBar progressBar;
	private Context context = this;
	/**
	 * Row i of the list is interests[i], because the adapter is built on this same array in the
	 * same order; this mapping is what lets checks and ids be derived from positions.
	 */
	private String[] interests = null;
	private ListView listView;
	/**
	 * Holds the parsed saved names; it is only used to decide which rows to check.
	 */
	private List<String> savedInterests; 
	private ArrayAdapter<String> adapter;
	/**
	 * Rebuilt together with selectedIds on every save, so entry k of one matches entry k of the
	 * other.
	 */
	private ArrayList<String> selectedInterests;
	private ArrayList<Integer> selectedIds;

	/**
	 * Create and build the user interface components
	 * @param savedInstanceState memory state of the activity
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_interest_list);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		getSupportActionBar().setDisplayShowHomeEnabled(true); 
		getSupportActionBar().setLogo(R.drawable.ic_launcher);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_color_gradient));
        
        interests = getResources().getStringArray(R.array.interests_array);
        
        selectedInterests = new ArrayList<String>();
		selectedIds = new ArrayList<Integer>();
		
        progressBar = (ProgressBar) findViewById(R.id.appProgressBar);
        listView = (ListView) findViewById(R.id.interestListView);
        
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,android.R.id.text1,interests);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		String cachedInterests = AppLaunchPrefs.getString(this, "_INTERESTS_");
		savedInterests = null;
		
		// The cached string is written by the save branch as the selection's toString without
		// brackets, e.g. "Sports, Music", so splitting on ", " gives back ["Sports", "Music"].
		if(!cachedInterests.equalsIgnoreCase("NULL"))
		{
			savedInterests = new ArrayList<String>(Arrays.asList(cachedInterests.split(", ")));
			for (int i = 0; i < interests.length; i++) 
			{
				if(savedInterests.contains(interests[i]))
				{
					// Checks by position, so a saved name that is no longer in the array is
					// ignored.
					listView.setItemChecked(i, true);
				}
			}
		}
		else
		{
			// The request runs asynchronously, so the list stays unchecked until its response
			// arrives.
			loadInterests();
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homey_account_interest_list, menu);
        return super.onCreateOptionsMenu(menu);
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
    public boolean onOptionsItemSelected(MenuItem menuItem){
    	switch (menuItem.getItemId()) {
    	case R.id.rewardsGridLayout:
    		
			String imei = AppLaunchPrefs.getString(this,"_IMEI_");
			String imsi = AppLaunchPrefs.getString(this,"_IMSI_");
			// Cleared first so a second save from the same screen does not append to the previous
			// selection.
			selectedInterests.clear();
			selectedIds.clear();
			for (int i = 0; i < listView.getAdapter().getCount(); i++) 
			{
				if(listView.isItemChecked(i)) 
				{
					selectedInterests.add(interests[i]);
					// Ids are position plus one: checking rows 0 and 2 gives ids [1, 3] alongside
					// the first and third names.
					selectedIds.add(i + 1);
				}
			}
			
			RequestParams params = new RequestParams();
	
	        // List.toString gives the bracketed form, e.g. "[Sports, Music]", or "[]" when nothing
	        // is checked.
	        params.put("interest_list", selectedInterests.toString());
	        params.put("interest_list_id", selectedIds.toString());
	    	params.put("uid",AppLaunchPrefs.getString(context, "_USERNAME_"));
	        params.put("imsi",imsi);
	        params.put("imei",imei);
	        
	        // Strips the brackets, "[Sports, Music]" becoming "Sports, Music"; an empty selection
	        // stores "", which is not "NULL", so the next onCreate splits it locally instead of
	        // fetching. The cache is written before the request, whatever its outcome.
	        AppLaunchPrefs.putString(context, "_INTERESTS_", selectedInterests.toString().substring(1, selectedInterests.toString().length() - 1));
	        saveInterests(params);
			
            break;
            
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(menuItem);
    }
    
    public void saveInterests(RequestParams params)
	{
		cipher = Crypto.getInstance();
        // The whole parameter string is encrypted, then encoded, and sent as the single "json"
        // field.
        String encryptedString = cipher.encrypt(params.toString());
        
        RequestParams requestParams = new RequestParams();
		requestParams.put("json", cipher.encode(encryptedString));
	        
		// One timestamp feeds both path segments: its encodeTime form and the raw milliseconds.
		long timestamp = System.currentTimeMillis();
		String timestampId = String.valueOf(timestamp);
		
		Log.d("asuuuu lagi", "https://v2api.rewards.example/users/processuserinterest/"+AppLaunchPrefs.encodeTime(timestamp)+"/"+timestampId);
		
		// Final because the success callback decrypts the response with this same instance.
		final AdTrackRequest trackRequest = new AdTrackRequest();
		trackRequest.post("https://v2api.rewards.example/users/processuserinterest/"+AppLaunchPrefs.encodeTime(timestamp)+"/"+timestampId, requestParams, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart() 
			{
				super.onStart();
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String jsonResponse = new String(responseBody, "UTF-8");
					String decryptedResponse = trackRequest.decrypt(jsonResponse);
					// The toast depends on the decrypted text, but finish runs after any
					// successful HTTP response, matching text or not.
					if(decryptedResponse.contains("Success"))
					{
						Toast.makeText(context, "Your interests have been saved", Toast.LENGTH_SHORT).show();
					}
					Log.e("AccountInterestList","Save interest response: "+decryptedResponse);
					progressBar.setVisibility(View.INVISIBLE);
					finish();
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) 
			{
				Toast.makeText(context, "Error processing. Please try again. ["+statusCode+"]", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}
    
    public void loadInterests()
    {
    	// The username is sent as a path segment, with the same two timestamp segments as the save
    	// request.
    	String uid = AppLaunchPrefs.getString(context, "_USERNAME_");
		long timestamp = System.currentTimeMillis();
		String timestampId = String.valueOf(timestamp);
		AdTrackRequest trackRequest = new AdTrackRequest();
		trackRequest.get("https://v2api.rewards.example/users/getuserinterest/"+uid+"/"+AppLaunchPrefs.encodeTime(timestamp)+"/"+timestampId, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart() 
			{
				super.onStart();
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
			{
				try 
				{
					String jsonResponse = new String(responseBody, "UTF-8");
					
					Log.e("AccountInterestList", "Get interest : "+jsonResponse);
					
					// An empty body leaves every row unchecked; this path does not write the
					// cache, so the next launch fetches again.
					if(!jsonResponse.isEmpty())
					{
						// Expects the same bracketed list as toString produces: dropping the first
						// and last characters of "[Sports, Music]" leaves "Sports, Music", split
						// as in onCreate.
						String joinedInterests = jsonResponse.substring(1, jsonResponse.length() - 1);
						savedInterests = new ArrayList<String>(Arrays.asList(joinedInterests.split(", ")));
						for (int i = 0; i < interests.length; i++) 
						{
							if(savedInterests.contains(interests[i]))
							{
								listView.setItemChecked(i, true);
							}
						}
					}
					progressBar.setVisibility(View.INVISIBLE);
					
				} 
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				// On failure the list keeps whatever checks it had, and only the status code is
				// shown.
				Toast.makeText(context, "Error processing. Please try again. ["+statusCode+"]", Toast.LENGTH_SHORT).show();	
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
    }
}
