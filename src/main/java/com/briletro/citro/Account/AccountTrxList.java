/*
 * Shows the vouchers this user has redeemed as a list. onCreate binds a TrxListAdapter to the
 * items list and then calls loadHistory. That method requests the history for the user id stored
 * at sign-in. Its callback refills the same items list in place and notifies the adapter, so the
 * adapter must keep the list it was built with. The progress bar shows from the request until the
 * callback runs, whether or not it failed.
 */
package com.briletro.citro.Account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.briletro.citro.R;
import com.briletro.citro.adapters.TrxListAdapter;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.citro.models.TrxItem;
import com.briletro.net.ApiError;
import com.briletro.net.ApiRequest;
import com.briletro.net.BaseResponse;
import com.briletro.net.HistoryResponse;
import com.briletro.net.RequestCallback;
import com.briletro.net.SdkManager;
import com.briletro.net.Voucher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The user's redemption history: the vouchers the partner API lists for the user's id.
 */
public class AccountTrxList extends AppCompatActivity {

	private ProgressBar progressBar;
	private ListView listView;
	private TrxListAdapter adapter;
	/**
	 * The one list the adapter shows. It is cleared and refilled but never replaced, because a new
	 * list would not reach the adapter.
	 */
	private ArrayList<TrxItem> items = new ArrayList<TrxItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_trx_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		progressBar = (ProgressBar) findViewById(R.id.appProgressBar);
		listView = (ListView) findViewById(R.id.trxListView);
		adapter = new TrxListAdapter(this, items);
		listView.setAdapter(adapter);

		loadHistory();
	}

	/**
	 * Fetch the vouchers redeemed by this user; the history filter lists user ids.
	 */
	public void loadHistory()
	{
		progressBar.setVisibility(View.VISIBLE);
		// The SDK is set up again on every load, before the history request is made.
		SdkManager.getInstance().initialize(this, "YOUR_APP_KEY");
		// AppLaunchPrefs gives the text "NULL" when sign-in never stored an id, and that text is
		// then sent as the id.
		String uid = AppLaunchPrefs.getString(this, "_USERNAME_");
		ApiRequest.fetchHistory(new String[] {uid}, new RequestCallback() {

			@Override
			public void onComplete(BaseResponse response, ApiError e) {
				if (e == null) {
					items.clear();
					// Each voucher becomes one row. For example, a voucher named "Lunch" with
					// value 50 gives the title "Lunch (50 points)" and two dated subtitles.
					for (Voucher voucher : ((HistoryResponse) response).getItems()) {
						items.add(new TrxItem(voucher.getName() + " (" + voucher.getValue() + " points)",
								"Redeemed " + formatDate(voucher.getTimestamp()),
								"Expires " + formatDate(voucher.getExpired()),
								voucher.getPictureSmall()));
					}
					// The adapter is notified once, after the whole refill, so the list redraws a
					// single time.
					adapter.notifyDataSetChanged();
				} else {
					// On failure the rows from any earlier load stay as they were, and the toast
					// shows the error code.
					Toast.makeText(AccountTrxList.this, "Error processing. Please try again. [" + e.getCode() + "]", Toast.LENGTH_SHORT).show();
				}
				// This runs in both branches, so the bar never stays visible after a reply.
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	private static String formatDate(Date date)
	{
		// A null date shows as "-". Locale.US keeps the month abbreviation in English whatever the
		// device language is.
		return date == null ? "-" : new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The action bar's Up button closes this screen instead of navigating to a parent.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
