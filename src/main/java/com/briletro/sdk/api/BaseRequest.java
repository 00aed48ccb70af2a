/*
 * Base for every SDK call: a subclass sets postData, asks getService for the API and enqueues the
 * returned Call with the shared callback. The callback sorts the answer into success or failure
 * and forwards it to the subclass's abstract onSuccess or onFailure, storing any RespondData body
 * in response first. token is read once per request object, when it is constructed.
 */
package com.briletro.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.briletro.sdk.api2.ApiService;
import com.briletro.sdk.device.RealmManager;
import com.briletro.sdk.entities.PostData;
import com.briletro.sdk.entities.RespondData;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One call to the SDK's server. Subclasses fill postData and enqueue their call with callback; an
 * HTTP success keeps the parsed answer in response (when it is a RespondData) and calls
 * onSuccess, anything else calls onFailure with the reason. Callbacks run on the main thread.
 */
public abstract class BaseRequest<T> {

    public static final String BASE_URL = "https://v2api.adnetwork.example/";

    /**
     * Retrofit hands each finished call to this executor, which posts it to a Handler on the main
     * Looper, created once with the class.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    protected PostData postData;

    /**
     * The stored installation token, "" before the device is registered.
     */
    protected String token = RealmManager.getInstance().getInstallation().getToken();

    /**
     * Null until a successful answer whose body is a RespondData; after a ResponseBody answer it
     * stays null even though onSuccess is called.
     */
    protected RespondData<T> response;

    /**
     * Package-private, so subclasses elsewhere (whose outer classes have callbacks of their own)
     * do not inherit it; they send through enqueue.
     */
    Callback<RespondData<T>> callback = new Callback<RespondData<T>>() {
        @Override
        @SuppressWarnings("unchecked")
        public void onResponse(Call<RespondData<T>> call, Response<RespondData<T>> result) {
            if (result.isSuccessful()) {
                // Calls typed with ResponseBody answer with no RespondData to keep.
                Object body = result.body();
                if (body instanceof RespondData) {
                    response = (RespondData<T>) body;
                }
                onSuccess();
            } else {
                // A 404, for example, gives the subclass "HTTP 404"; response keeps whatever it
                // held before.
                BaseRequest.this.onFailure("HTTP " + result.code());
            }
        }

        @Override
        public void onFailure(Call<RespondData<T>> call, Throwable error) {
            // Network and parsing errors land here; String.valueOf turns a null message into the
            // text "null", so subclasses never get null.
            BaseRequest.this.onFailure(String.valueOf(error.getMessage()));
        }
    };

    protected ApiService getService() {
        // A new Retrofit and service are built on every call; Retrofit requires the base URL to
        // end with a slash, as BASE_URL does.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build()
                .create(ApiService.class);
    }

    protected void enqueue(Call<RespondData<T>> call) {
        // Returns at once, and the answer comes later through callback; a Retrofit Call can be
        // enqueued only once.
        call.enqueue(callback);
    }

    public abstract void onSuccess();

    public abstract void onFailure(String message);
}
