/*
 * Keeps the local ad store in step with a remote ad service, and does so only when a stored flag
 * marks the user as authenticated. onStartCommand starts a worker thread that calls
 * fetchAdsChangeSummary. The reply to that call drives handleAdsChanges, which sends each listed
 * ad to a delete, remove, add, metadata-update or image-download step. After that,
 * fetchAdsMetadata asks for the current ad list, and processFetchAds stores any ads that are new.
 * Images go into app-private files named ad_<id> and ad_thumb<id>, and records go through the one
 * shared AdRepository.
 */
package com.briletro.citro.Services_And_Recivers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briletro.citro.ads.ApiClient;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.citro.ads.ConnectivityCheck;
import com.briletro.citro.ads.Crypto;
import com.briletro.citro.ads2.Ad;
import com.briletro.citro.ads2.AdRepository;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsAlarmService extends Service {
	Context context = this;
	/**
	 * Shared repository, fetched when the service object is constructed; every step below reads
	 * and writes ads through it.
	 */
	AdRepository adsDatabase = AdRepository.getInstance(context);
	Thread workerThread ;
	/**
	 * Set from Crypto.getInstance() each time a change summary is requested.
	 */
	private Crypto crypto;
	/**
	 * Screen-density name used in full-size image URLs. It is reread from the
	 * densityClassification preference before each use, and becomes xhdpi when the stored text is
	 * NULL in any letter case.
	 */
	String densityClass;
	/**
	 * Created anew for each location lookup and stopped straight after it.
	 */
	LocationTracker locationTracker;
	
	@Override
	public void onCreate() {

		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Without the stored authenticated flag no worker is started, and the call only returns
		// START_NOT_STICKY.
		if(AppLaunchPrefs.getBoolean(context, "_AUTHENTICATED_")) {
			Log.e("AdsAlarmService", "User authenticated.. proceed");
			// Network and file work runs here and not on the main thread, where onStartCommand is
			// called.
			workerThread = new Thread(new Runnable(){
				public void run() {
					try{
						fetchAdsChangeSummary();
					}catch (Exception ex) {
						ex.printStackTrace();
					}
					// The sync runs to its end on this thread, so the service stops here unless a
					// later start is still at work.
					stopSelf(startId);
				}
			});
			workerThread.start();
			Log.e("AdsAlarmService", "StartService");
		}
		
		// START_NOT_STICKY means the system does not restart the service after its process is
		// killed until a new start request arrives.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		// Started-only service: returning null means no client can bind to it.
		return null;
	}
	
	/**
	 * Sends the stored-ad signature and the device location to the change-summary endpoint; on
	 * success it applies the changes and then refreshes the ad list. Nothing is sent when neither
	 * Wi-Fi nor mobile data is reported available.
	 */
	private void fetchAdsChangeSummary() {
		
		if(ConnectivityCheck.isWifiAvailable(context) || 
				ConnectivityCheck.isMobileAvailable(context)){
			String adIds = adsDatabase.getAdSignature();
			long currentTimestamp;
			String url;
			
			locationTracker = new LocationTracker(this);
			// The literal text "null" is sent for each coordinate when no location fix is
			// available.
			String latitude = "null";
			String longitude = "null";
			if (locationTracker.canGetLocation()) {
				// Latlong available.. get latlng
				latitude = String.valueOf(locationTracker.getLatitude());
				longitude = String.valueOf(locationTracker.getLongitude());
			}
			// The tracker's reading is dropped after this single use, whether or not a fix was obtained.
			locationTracker.stopUsingGPS();
			
			currentTimestamp = System.currentTimeMillis();
			// The path holds the username, the encoded time and the same time in raw milliseconds.
			// Both time parts come from the one currentTimestamp reading, so they always describe
			// the same instant.
			url = "https://v2api.example/ads/getchangesummary/" +
					AppLaunchPrefs.getString(AdsAlarmService.this, "_USERNAME_")+"/"+
					AppLaunchPrefs.encodeTime(currentTimestamp)+"/"+
					String.valueOf(currentTimestamp);
			
			RequestParams params = new RequestParams();
			params.put("ads_ids", adIds);
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			crypto = Crypto.getInstance();
			// All three parameters are serialized together, encrypted, encoded, and sent as a
			// single field named json.
			String paramsEncrypted = crypto.encrypt(params.toString());
			RequestParams encryptedParams = new RequestParams();
			encryptedParams.put("json", crypto.encode(paramsEncrypted));

			// make HTTP call..
			final ApiClient apiClient = new ApiClient();
			// post returns at once and the handler runs later. The sync therefore goes on in these
			// callbacks after fetchAdsChangeSummary has returned.
			apiClient.post(url, encryptedParams, 
					new AsyncHttpResponseHandler() {
				
				@Override
				public void onStart() {
					super.onStart();
					Log.d("AdsAlarmService", "onStart.. get ads change summary..");
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						String adsChangeStr = new String(responseBody, "UTF-8");
						String result = apiClient.decrypt(adsChangeStr);
						Log.e("processHouseKeepAds : ", result);
						JSONObject adsChangeResponse = new JSONObject(result);
						// Changes are applied before the metadata fetch begins. If the decrypted
						// reply is not valid JSON, neither step runs.
						handleAdsChanges(adsChangeResponse);
						fetchAdsMetadata();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Log.e("AdsAlarmService", "onFailure - get ads change summary failed..");
				}

			});
		}		
	}
	
	/**
	 * Walks the ads array, where each entry has an id and an action matched without regard to
	 * case. D deletes the record only. R deletes the record and its full-size file. U fetches
	 * metadata and images and saves a record. M refreshes metadata only. A downloads both images
	 * again. Unknown actions are ignored. A JSONException stops the loop at the failing entry, and
	 * earlier entries stay applied.
	 */
	private void handleAdsChanges(JSONObject changeSummary) {
		Log.e("AdsAlarmService", "response from change summary : "+
				changeSummary.toString());
		try {
			JSONArray ads = changeSummary.getJSONArray("ads");
			JSONObject ad;
			String adid, action;
			for (int i = 0; i < ads.length(); i++) {
				ad = ads.getJSONObject(i);
				adid = ad.getString("id");
				action = ad.getString("action");
				// Entries whose id equals the _ACTIVE_AD_ preference are skipped whatever their
				// action.
				if(!AppLaunchPrefs.getString(context, "_ACTIVE_AD_").equals(adid)) {
					if (action.equalsIgnoreCase("D")) deleteAdRecord(adid);
					else if(action.equalsIgnoreCase("R")) removeAd(adid);
					else if(action.equalsIgnoreCase("U")) addNewAd(adid);
					else if(action.equalsIgnoreCase("M")) updateAdMetadata(adid);
					else if(action.equalsIgnoreCase("A")) downloadAdImages(adid);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void removeAd(String adid) {
		adsDatabase.deleteAd(adid);
		// Only the full-size ad_<id> file is deleted; the ad_thumb<id> file stays on disk.
		deleteFile("ad_"+adid);
	}

	/**
	 * Fetches one ad's metadata and writes it over the stored record through updateAd. The
	 * record's image name is ad_<id>, and no images are downloaded.
	 */
	private void updateAdMetadata(String adid) {
		Log.d("AdsAlarmService", "Update ad metadata "+adid);
		long currentTimestamp = System.currentTimeMillis();
		String url = "https://v2api.example/ads/singleadmetadata/" +
				AppLaunchPrefs.encodeTime(currentTimestamp)+"/"+
				String.valueOf(currentTimestamp)+"/"+
				adid;
		
		final ApiClient apiClient = new ApiClient();
		Log.d("AdsAlarmService", url);
		apiClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				densityClass = AppLaunchPrefs.getString(context, "densityClassification");
				if (densityClass.equalsIgnoreCase("NULL")) densityClass = "xhdpi";

				try {
					String adMetaDataString;
					String result;
					adMetaDataString = new String(responseBody, "UTF-8");
					Log.e("AdsAlarmService", adMetaDataString);
					result = apiClient.decrypt(adMetaDataString);
					JSONObject adMetaData = new JSONObject(result);
					JSONArray ads = adMetaData.getJSONArray("ads");
					// Only the first entry of the reply's ads array is used. The record's id comes
					// from that reply, not from the adid argument.
					JSONObject ad = ads.getJSONObject(0);
					String adid = ad.getString("id");
					String adName = ad.getString("ads_name");
					String adDesc = ad.getString("ads_description");
					String adURL = ad.getString("ads_url");
					String adClickPoints = ad.getString("ads_clicks_points");
					String adViewPoints = ad.getString("ads_views_points");
					String adTheme = ad.getString("ads_theme");
					String adType = ad.getString("ads_type");
					String modifiedTimestamp = ad.getString("ads_modified_timestamp");
					// The asset timestamp is optional and defaults to 0. Every other field is
					// required, and a missing one throws JSONException, which drops the whole
					// update.
					String adAssetModifiedTimestamp = ad.optString("ads_asset_modified_timestamp", "0");

					final String adImageName = "ad_"+adid;
					
					// Ids and timestamps go through Integer.parseInt. A non-numeric value, or one
					// outside the int range, throws NumberFormatException out of onSuccess.
					Ad adRecord = new Ad(adName, adDesc, adImageName, 
							adURL, adClickPoints, adViewPoints, adTheme, adType, Integer.parseInt(adid),
							Integer.parseInt(modifiedTimestamp), Integer.parseInt(adAssetModifiedTimestamp));
					adsDatabase.updateAd(adRecord);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e("AdsAlarmService", "onFailure - update ad metadata failed..");
			}
		});
	}
	
	/**
	 * Downloads both images for an ad again on the calling thread and replaces the stored files;
	 * the database record is left as it was. If the thumbnail does not decode, the new full-size
	 * file is already saved and the old thumbnail remains.
	 */
	private void downloadAdImages(final String adid) {
		densityClass = AppLaunchPrefs.getString(context, "densityClassification");
		if (densityClass.equalsIgnoreCase("NULL")) densityClass = "xhdpi";
		byte[] byteArray;
		Bitmap adImage;
		String adImageURL, adThumbnailURL;
		try {
			final long currentTimestamp = System.currentTimeMillis();
			
			// For ad 42 at xhdpi, the path is fetchads/42/xhdpi/, then the encoded time, then the
			// raw milliseconds.
			adImageURL = "https://v2api.example/ads/fetchads/"+
					adid+"/" +
					densityClass +"/" +
					AppLaunchPrefs.encodeTime(currentTimestamp)+"/"+
					String.valueOf(currentTimestamp);
			
			adImage = BitmapFactory.decodeStream(new URL(adImageURL).
					openConnection().getInputStream());
			// An image that does not decode leaves this ad as it was.
			if (adImage == null) return;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The image is re-encoded as PNG, which is lossless, so the quality value 100 has no
			// effect.
			adImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byteArray = stream.toByteArray();
			final String adImageName = "ad_"+adid;
			// The old file is removed first; openFileOutput in MODE_PRIVATE would also truncate
			// it.
			deleteFile(adImageName);

			FileOutputStream fos = openFileOutput(adImageName, Context.MODE_PRIVATE);
			fos.write(byteArray);
			fos.close();
							
			adThumbnailURL = "https://v2api.example/ads/fetchads/"+
					adid+"/thumb/" +
					AppLaunchPrefs.encodeTime(currentTimestamp)+"/"+
					String.valueOf(currentTimestamp);
			adImage = BitmapFactory.decodeStream(new URL(adThumbnailURL).
					openConnection().getInputStream());
			if (adImage == null) return;
			ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
			adImage.compress(Bitmap.CompressFormat.PNG, 100, thumbStream);
			byteArray = thumbStream.toByteArray();
			
			final String adThumbName = "ad_thumb"+adid;
			deleteFile(adThumbName);
			FileOutputStream fos2 = openFileOutput(adThumbName, Context.MODE_PRIVATE);
			fos2.write(byteArray);
			fos2.close();						
		} catch (MalformedURLException e) {
			// Network and file errors are only printed, and any file already written stays.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches metadata for one ad, downloads and stores both images, then saves the record with
	 * updateAd. The record's image name is the thumbnail file ad_thumb<id>. All blocking downloads
	 * run inside the HTTP callback.
	 */
	private void addNewAd(final String adid) {
		long currentTimestamp = System.currentTimeMillis();
		String url = "https://v2api.example/ads/singleadmetadata/" +
				AppLaunchPrefs.encodeTime(currentTimestamp)+"/"+
				String.valueOf(currentTimestamp)+"/"+
				adid;
		final ApiClient apiClient = new ApiClient();
		apiClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				densityClass = AppLaunchPrefs.getString(context, "densityClassification");
				if (densityClass.equalsIgnoreCase("NULL")) densityClass = "xhdpi";

				try {
					String adMetaDataString;
					String result;
					adMetaDataString = new String(responseBody, "UTF-8");
					result = apiClient.decrypt(adMetaDataString);
					JSONObject adMetaData = new JSONObject(result);
					JSONArray ads = adMetaData.getJSONArray("ads");
					JSONObject ad = ads.getJSONObject(0);
					String adid = ad.getString("id");
					String adName = ad.getString("ads_name");
					String adDesc = ad.getString("ads_description");
					String adURL = ad.getString("ads_url");
					String adClickPoints = ad.getString("ads_clicks_points");
					String adViewPoints = ad.getString("ads_views_points");
					String adTheme = ad.getString("ads_theme");
					String adType = ad.getString("ads_type");
					String modifiedTimestamp = ad.getString("ads_modified_timestamp");
					String adAssetModifiedTimestamp = ad.optString("ads_asset_modified_timestamp", "0");
					
					// A fresh timestamp for the image URLs, shadowing the one used for the
					// metadata URL.
					final long currentTimestamp = System.currentTimeMillis();
					
					String adImageURL = "https://v2api.example/ads/fetchads/" +
							adid +"/" +
							densityClass+"/" +
							AppLaunchPrefs.encodeTime(currentTimestamp)+"/"+
							String.valueOf(currentTimestamp);
					Bitmap adImage = BitmapFactory.decodeStream(new URL(adImageURL).
							openConnection().getInputStream());
					// An image that does not decode leaves this ad as it was.
					if (adImage == null) return;
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					adImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					
					final String adImageName = "ad_"+adid;
					deleteFile(adImageName);
					FileOutputStream fos = openFileOutput(adImageName, Context.MODE_PRIVATE);
					fos.write(byteArray);
					fos.close();
					
					String adThumbURL;
					adThumbURL = "https://v2api.example/ads/fetchads/" +
								adid+"/thumb/" +
								AppLaunchPrefs.encodeTime(currentTimestamp)+"/"+
								String.valueOf(currentTimestamp);
					adImage = BitmapFactory.decodeStream(new URL(adThumbURL).
							openConnection().getInputStream());
					// If the thumbnail does not decode, the full-size file is already saved but no
					// record is written.
					if (adImage == null) return;
					ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
					adImage.compress(Bitmap.CompressFormat.PNG, 100, stream2);
					byteArray = stream2.toByteArray();
					
					final String adImageThumbName = "ad_thumb"+adid;
					deleteFile(adImageThumbName);
					FileOutputStream fos2 = openFileOutput(adImageThumbName, Context.MODE_PRIVATE);
					fos2.write(byteArray);
					fos2.close();
					
					Ad adRecord = new Ad(adName, adDesc, adImageThumbName, 
							adURL, adClickPoints, adViewPoints, adTheme, adType, Integer.parseInt(adid),
							Integer.parseInt(modifiedTimestamp), 
							Integer.parseInt(adAssetModifiedTimestamp));
					adsDatabase.updateAd(adRecord);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e("AdsAlarmService", "onFailure - update ad failed..");
			}
		});
	}

	/**
	 * Removes only the database record; both image files stay on disk.
	 */
	private void deleteAdRecord(final String adId){
		adsDatabase.deleteAd(adId);
	}

	/**
	 * Requests the full ad list, sending IMSI, IMEI, location and a count chosen by connection
	 * type: 6 on Wi-Fi, 3 on mobile. With no connection it returns without a request and leaves
	 * _ADS_FETCH_IN_PROG_ unchanged.
	 */
	private void fetchAdsMetadata() {
		Log.d("AdsAlarmService", "processFetchAdsMetadata");
		long currentTimestamp;
		int markAdSeen = 3; // default - mobile
		String url;
		if(ConnectivityCheck.isWifiAvailable(context))
			markAdSeen = 6;
		else if(ConnectivityCheck.isMobileAvailable(context)) 
			markAdSeen = 3;
		else return; // no internet..
		
		locationTracker = new LocationTracker(this);
		String latitude = "null";
		String longitude = "null";
		if (locationTracker.canGetLocation()) {
			// Latlong available.. get latlng
			latitude = String.valueOf(locationTracker.getLatitude());
			longitude = String.valueOf(locationTracker.getLongitude());
			Log.d("AdsAlarmService", "GPS Location: "+latitude+", "+longitude);
		}
		locationTracker.stopUsingGPS();
		
		currentTimestamp = System.currentTimeMillis();		
		
		// make HTTP call 
		String username = AppLaunchPrefs.getString(this, "_USERNAME_");
		String imei = AppLaunchPrefs.getString(this, "_IMEI_");
		String imsi = AppLaunchPrefs.getString(this, "_IMSI_");
		final ApiClient apiClient = new ApiClient();
		// Segments in order are username, encoded time, milliseconds, imsi, imei, latitude,
		// longitude and count. With no fix on Wi-Fi the path ends in /null/null/6.
		url = "https://v2api.example/ads/metadatav14/"+
				username+"/"+
				AppLaunchPrefs.encodeTime(currentTimestamp)+"/"+
				String.valueOf(currentTimestamp)+"/"+
				imsi+"/"+imei+"/"+latitude+"/"+longitude+"/"+markAdSeen;
		Log.i("AdsAlarmService", url);
		apiClient.get(url, 
				new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				// Marks a fetch in progress. It is cleared by processFetchAds when that method
				// ends or hits a JSON or I/O error, by a parse error in onSuccess, or by
				// onFailure. An encoding error leaves it set.
				AppLaunchPrefs.putBoolean(context, "_ADS_FETCH_IN_PROG_", true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					String adMetaData;
					adMetaData = new String(responseBody, "UTF-8");
					Log.d("AdsAlarmService", "ADS_METADATA_URL:"+adMetaData);
					String result = apiClient.decrypt(adMetaData);
					JSONObject adsMetaData = new JSONObject(result);
					// processFetchAds reads the image streams in blocking calls inside this
					// callback.
					processFetchAds(adsMetaData);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					AppLaunchPrefs.putBoolean(context, "_ADS_FETCH_IN_PROG_", false);
					Log.e("JSON Parser", "Error parsing data "+e.toString());
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.d("AdsAlarmService", "Http async failed..");
				Log.d("AdsAlarmService","set Prefetch flag to false..4");
				AppLaunchPrefs.putBoolean(context, "_ADS_FETCH_IN_PROG_", false);
			}

		});
	}
	
	/**
	 * Handles each listed ad not already stored. It makes room when the store held exactly 20 ads,
	 * downloads and saves the full-size image and the thumbnail, then inserts the record. Ads
	 * already present are skipped with no update.
	 */
	private void processFetchAds(JSONObject adsMetadata) {
		Log.d("AdsAlarmService", "processFetchAds");
		densityClass = AppLaunchPrefs.getString(context, "densityClassification");
		if (densityClass.equalsIgnoreCase("NULL")) densityClass = "xhdpi";
		try {
			JSONArray ads = adsMetadata.getJSONArray("ads");
			JSONObject ad;
			String adid, adName, adDesc, adURL, adThemeColor;
			String adClickPoints, adViewPoints, modifiedTimestamp, adType;
			String adAssetModifiedTimestamp;
			String adImageURL;
			byte[] byteArray;
			Bitmap adImage;
			// Read once before the loop and not changed inside it, so the check below compares
			// every new ad against this starting count.
			int adscount = adsDatabase.getAdCount();
			
			for (int i = 0; i < ads.length(); i++) {
				ad = ads.getJSONObject(i);
				adid = ad.getString("id");
				adName = ad.getString("ads_name");
				adDesc = ad.getString("ads_description");
				adURL = ad.getString("ads_url");
				adClickPoints = ad.getString("ads_clicks_points");
				adViewPoints = ad.getString("ads_views_points");
				adThemeColor = ad.getString("ads_theme");
				adType = ad.getString("ads_type");
				modifiedTimestamp = ad.getString("ads_modified_timestamp");
				adAssetModifiedTimestamp = ad.optString("ads_asset_modified_timestamp", "0");
				// A modified timestamp given as the text null becomes 0, so parseInt below accepts
				// it. The asset timestamp gets no such mapping.
				if ("null".equals(modifiedTimestamp)) modifiedTimestamp = "0";
				
				if (adsDatabase.hasAd(adid)) {
					Log.d("AdsAlarmService", "ads already exists.. skip.");
				} else {
					// With exactly 20 stored ads, one stored ad (the first row the database returns) and its
					// full-size image are deleted before a new ad is stored.
					if (adscount == 20) {
						final String firstAdId = adsDatabase.popFirstAdId();
						deleteFile("ad_"+firstAdId);
					}
					final long currentTimestamp = System.currentTimeMillis();
					adImageURL = "https://v2api.example/ads/fetchads/" +
							adid +"/" +
							densityClass+"/" +
							AppLaunchPrefs.encodeTime(currentTimestamp)+"/"+
							String.valueOf(currentTimestamp);
					adImage = BitmapFactory.decodeStream(new URL(adImageURL).
							openConnection().getInputStream());
					// An image that does not decode skips this ad; the others still go on.
					if (adImage == null) continue;
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					adImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byteArray = stream.toByteArray();
					FileOutputStream fos = openFileOutput("ad_"+adid, Context.MODE_PRIVATE);
					
					fos.write(byteArray);
					fos.close();
					
					adImageURL = "https://v2api.example/ads/fetchads/" +
							adid+"/thumb/" +
							AppLaunchPrefs.encodeTime(currentTimestamp)+"/"+
							String.valueOf(currentTimestamp);
					adImage = BitmapFactory.decodeStream(new URL(adImageURL).
							openConnection().getInputStream());
					// If the thumbnail does not decode, the full-size file stays written, but no
					// record is inserted for this ad.
					if (adImage == null) continue;
					ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
					adImage.compress(Bitmap.CompressFormat.PNG, 100, stream2);
					byteArray = stream2.toByteArray();
					String adImageThumbName = "ad_thumb"+adid;
					FileOutputStream fos2 = openFileOutput(adImageThumbName, Context.MODE_PRIVATE);
					fos2.write(byteArray);
					fos2.close();
					
					// The stored image name is the thumbnail file, not ad_<id>.
					Ad adRecord = new Ad(adName, adDesc, adImageThumbName, 
							adURL, adClickPoints, adViewPoints, adThemeColor, adType, Integer.parseInt(adid),
							Integer.parseInt(modifiedTimestamp), 
							Integer.parseInt(adAssetModifiedTimestamp));
					adsDatabase.insertAd(adRecord);
				}
			}
			// Reached only when the whole list was handled without a JSON or I/O error.
			AppLaunchPrefs.putBoolean(context, "_ADS_FETCH_IN_PROG_", false);
		} catch (JSONException e) {
			Log.d("AdsAlarmService","set Prefetch flag to false..2");
			Log.d("AdsAlarmService", e.getMessage());
			AppLaunchPrefs.putBoolean(context, "_ADS_FETCH_IN_PROG_", false);
			e.printStackTrace();
		} 
		catch (IOException e) {
			Log.d("AdsAlarmService","set Prefetch flag to false..3");
			AppLaunchPrefs.putBoolean(context, "_ADS_FETCH_IN_PROG_", false);
			
			e.printStackTrace();
		}
	}

}
