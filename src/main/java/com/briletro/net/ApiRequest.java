/*
 * Sends one form-encoded POST to the configured API on an AsyncTask and hands the result to a
 * RequestCallback. The static helpers build RequestParams for the rewards, history or redeem
 * paths, then go through create and execute. In the background the task adds the
 * signing-certificate hash, the token and the data object to the params payload, and can encode it
 * with PayloadCodec. It then streams the body out and reads the reply, publishing progress that
 * reaches the callback on the main thread. deliverResult turns the reply into an ApiError or into
 * the response type matching the request path, so params and callback must be set before execute.
 */
package com.briletro.net;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import com.briletro.net.RequestCallback.ConnectionState;

public class ApiRequest
{
	/**
	 * Supplies the context for the signature lookup, the optional token, the base URL and the
	 * debug flag.
	 */
	private ApiConfig config;
	private RequestCallback callback;
	/**
	 * Opened and closed inside doInBackground; each run makes its own connection.
	 */
	private HttpURLConnection connection;

	private RequestParams params;

	public ApiRequest(final ApiConfig config)
	{
		this.config = config;
	}

	/**
	 * Each call starts a new RequestTask; the payload object in params is shared, so its keys are
	 * written again on every run.
	 */
	public void execute()
	{
		new RequestTask().execute();
	}

	public void setParams(final RequestParams params)
	{
		this.params = params;
	}

	public void setCallback(final RequestCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Hashes the first signing certificate of the running package with SHA and Base64-encodes it;
	 * trim removes the line break that Base64.DEFAULT appends. A missing signature or any
	 * exception leaves the key at its starting value.
	 */
	private String signatureHash()
	{
		String key = "";
		try
		{
			final PackageInfo packageInfo = config.getContext().getPackageManager().getPackageInfo(config.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
			final Signature signatures[] = packageInfo.signatures;
			if (signatures.length > 0)
			{
				final Signature signature = signatures[0];
				final MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				key = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
			}
		}
		catch (final Exception e)
		{
			// ignore any error
		}
		return key;
	}

	public static void fetchRewards(final RequestCallback callback)
	{
		fetchRewardsPage(1, callback);
	}

	/**
	 * Builds and sends the request at once; the callback receives a RewardsResponse.
	 */
	public static void fetchRewardsPage(final Integer page, final RequestCallback callback)
	{
		create(ApiConfig.getInstance(), RequestParams.rewardsRequest(page), callback).execute();
	}

	public static void fetchHistory(final String[] filter, final RequestCallback callback)
	{
		fetchHistoryPage(1, filter, callback);
	}

	/**
	 * A null filter sends no filter key, as RequestParams.historyRequest omits it.
	 */
	public static void fetchHistoryPage(final Integer page, final String[] filter, final RequestCallback callback)
	{
		create(ApiConfig.getInstance(), RequestParams.historyRequest(page, filter), callback).execute();
	}

	public static void redeemVoucher(final String id, final Reward.ApiParam[] params, final RequestCallback callback)
	{
		create(ApiConfig.getInstance(), RequestParams.redeemRequest(id, params), callback).execute();
	}

	/**
	 * Wires the three parts together without sending, so a caller can hold the request and call
	 * execute later.
	 */
	public static ApiRequest create(final ApiConfig config, final RequestParams params, final RequestCallback callback)
	{
		final ApiRequest req = new ApiRequest(config);
		req.setParams(params);
		req.setCallback(callback);
		return req;
	}

	class RequestTask extends AsyncTask<String, ProgressUpdate, Result>
	{
		@Override
		protected Result doInBackground(final String... params)
		{
			
			try
			{
				// Written in its own try so a failure here does not stop the request.
				ApiRequest.this.params.getPayload().put("h", signatureHash());
			}
			catch (final Exception e)
			{
			}
			try
			{
				// The t key is added only when a token is configured.
				if (config.getToken() != null)
				{
					try {
						ApiRequest.this.params.getPayload().put("t", config.getToken());
					}
					catch (final JSONException e1)
					{
						// ignore any error
					}
				}
				final JSONObject data = ApiRequest.this.params.getData();
				if (data != null)
				{
					try
					{
						ApiRequest.this.params.getPayload().put("d", data);
					}
					catch (final JSONException e)
					{
						// ignore any error
					}
				}
				final PayloadCodec codec = PayloadCodec.getInstance();
				// With the codec enabled the JSON text is encoded first; either way the text is
				// then URL-encoded as the single form field r.
				final String payloadString = codec.isEnabled() ? codec.encode(String.valueOf(ApiRequest.this.params.getPayload())) : String.valueOf(ApiRequest.this.params.getPayload());
				final String body = "r=" + URLEncoder.encode(payloadString, "UTF-8");
				final byte[] bodyBytes = body.getBytes("UTF-8");
				this.reportProgress(new ProgressUpdate(ConnectionState.STARTING, 0));
				final URL url = new URL((config.getBaseUrl()) + (ApiRequest.this.params.getPath()));
				// Runs before openConnection so an HTTPS connection made here uses the newly
				// installed default socket factory.
				installSslSocketFactory();
				if (config.isDebug())
				{
					Log.d("com.briletro.redeem.Briletro", "Connecting to " + url.toString());
				}
				if (config.getBaseUrl().toLowerCase().startsWith("https"))
				{
					connection = (HttpsURLConnection) url.openConnection();
				}
				else
				{
					connection = (HttpURLConnection) url.openConnection();
				}
				if (config.isDebug())
				{
					Log.d("com.briletro.redeem.Briletro", "Current connection is " + connection);
				}
				this.reportProgress(new ProgressUpdate(ConnectionState.CONNECTING, 0));
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.connect();
				if (config.isDebug())
				{
					Log.d("com.briletro.redeem.Briletro", "Sending request: " + bodyBytes.length + " bytes");
				}
				this.reportProgress(new ProgressUpdate(ConnectionState.CONNECTED, 0));
				final OutputStream os = connection.getOutputStream();
				this.reportProgress(new ProgressUpdate(ConnectionState.SENDING_REQUEST, 0));
				int index = 0;
				final byte[] buffer = new byte[256];
				// Writes in 256-byte chunks to report progress; a 600-byte body reports 42, 85 and
				// 100 percent.
				while (index < bodyBytes.length)
				{
					final int used = Math.min(buffer.length, bodyBytes.length - index);
					os.write(bodyBytes, index, used);
					index += used;
					this.reportProgress(new ProgressUpdate(ConnectionState.SENDING_REQUEST, (int) (((double) index / bodyBytes.length) * 100)));
				}
				os.flush();
				os.close();
				this.reportProgress(new ProgressUpdate(ConnectionState.REQUEST_SENT, 0));
				if (config.isDebug())
				{
					Log.d("com.briletro.redeem.Briletro", "Receiving response");
				}
				this.reportProgress(new ProgressUpdate(ConnectionState.RECEIVING_RESPONDS, 0));
				// Status 400 and above reads the error stream, so a server error body is still
				// parsed and can carry an e object.
				final InputStream is = (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) ? connection.getErrorStream() : connection.getInputStream();
				// Bytes are kept until the end, so a character split between two reads decodes whole.
				final ByteArrayOutputStream response = new ByteArrayOutputStream();
				// available only estimates the bytes ready now; when it is zero no receive percent
				// is reported.
				double expectedLength = is.available();
				int bytesRead = 0;
				int totalRead = 0;
				// Stops when read returns -1 at the end of the stream.
				while (0 < (bytesRead = is.read(buffer)))
				{
					response.write(buffer, 0, bytesRead);
					totalRead += bytesRead;
					if (expectedLength > 0)
					{
						this.reportProgress(new ProgressUpdate(ConnectionState.RECEIVING_RESPONDS, (int) ((totalRead / expectedLength) * 100)));
					}
				}
				this.reportProgress(new ProgressUpdate(ConnectionState.RESPONDS_RECEIVED, 0));
				this.reportProgress(new ProgressUpdate(ConnectionState.DISCONNECTING, 0));
				is.close();
				connection.disconnect();
				this.reportProgress(new ProgressUpdate(ConnectionState.DISCONNECTED, 0));
				this.reportProgress(new ProgressUpdate(ConnectionState.FINISH, 100));
				if (config.isDebug())
				{
					Log.d("com.briletro.redeem.Briletro", "Processing result");
				}
				final String responseText = response.toString("UTF-8");
				// A reply starting with { is taken as plain JSON even with the codec enabled;
				// anything else is decoded.
				final String responseJson = (responseText.startsWith("{") || !codec.isEnabled()) ? responseText : codec.decode(responseText);
				return new Result(responseJson);
			}
			catch (final Exception e)
			{
				// Any failure, whether before or after connecting, becomes code -1 with the
				// exception message.
				return new Result(-1, e.getMessage());
			}
		}
		
		/**
		 * Runs on the main thread. Only values[0] is passed on.
		 */
		@Override
		protected void onProgressUpdate(final ProgressUpdate... values)
		{
			super.onProgressUpdate(values);
			if (callback != null)
			{
				callback.onProgress(values[0].state, values[0].percent);
			}
		}		
		
		@Override
		protected void onPostExecute(Result result)
		{
			// Runs on the main thread, so onComplete is called there.
			this.deliverResult(result);
		}

		/**
		 * Called from doInBackground; the update reaches onProgress on the main thread.
		 */
		protected void reportProgress(ProgressUpdate... values)
		{
			publishProgress(values);
		}

		/**
		 * A Result with a message becomes an ApiError with its code. Otherwise the body is parsed
		 * as JSON: an e object with c and m yields a server ApiError, and when e is missing or
		 * malformed the path picks RewardsResponse, HistoryResponse or ApiVoucher. An unknown path
		 * calls no callback, and unparsable JSON gives error -1.
		 */
		protected void deliverResult(final Result result)
		{
			if (callback != null)
			{
				if (result.message != null)
				{
					callback.onComplete(null, new ApiError(result.code, result.message));
				}
				else
				{
					try
					{
						final JSONObject json = new JSONObject(result.body);
						try
						{
							// A missing e throws here, which routes control to the success branch
							// below.
							final JSONObject e = json.getJSONObject("e");
							callback.onComplete(null, new ApiError(Integer.parseInt(e.getString("c")), e.getString("m")));
						}
						catch (final Exception ex)
						{
							if ("/v2/partner/rewards".equals(params.getPath()))
							{
								callback.onComplete(new RewardsResponse(json), null);
							}
							else if ("/v2/partner/history".equals(params.getPath()))
							{
								callback.onComplete(new HistoryResponse(json), null);
							}
							else if ("/v2/partner/redeem".equals(params.getPath()))
							{
								callback.onComplete(new ApiVoucher(json), null);
							}
						}
					}
					catch (final Exception e)
					{
						callback.onComplete(null, new ApiError(-1, e.getMessage()));
					}
				}
			}
		}
	}

	/**
	 * Holds either a failure (code and message) or a reply body; a non-null message is what marks
	 * failure.
	 */
	private class Result
	{
		int code;
		String message;
		String body;

		public Result(final int code, final String message)
		{
			this.code = code;
			this.message = message;
		}

		public Result(final String body)
		{
			this.body = body;
		}
	}

	/**
	 * Sets the process-wide default factory for every HttpsURLConnection opened afterwards; on
	 * failure the previous default stays.
	 */
	private static void installSslSocketFactory()
	{
		try
		{
			SSLContext sc = SSLContext.getInstance("TLS");
			// null trust managers keep the platform's default certificate validation
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
		catch (NoSuchAlgorithmException | KeyManagementException e)
		{
			// ignore any error
		}

	}

	/**
	 * Percent runs from 0 to 100; states without measured progress carry 0, and FINISH carries
	 * 100.
	 */
	private class ProgressUpdate
	{
		ConnectionState state;
		int percent;
		public ProgressUpdate(ConnectionState state, int percent)
		{
			this.state = state;
			this.percent = percent;
		}
		
	}
}
