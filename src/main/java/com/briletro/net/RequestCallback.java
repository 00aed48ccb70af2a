/*
 * Receives an ApiRequest's progress, ignored by default, and its result: a response or an
 * ApiError, the other null.
 */
package com.briletro.net;

public abstract class RequestCallback
{
	public enum ConnectionState
	{
		STARTING, CONNECTING, CONNECTED, SENDING_REQUEST, REQUEST_SENT, RECEIVING_RESPONDS, RESPONDS_RECEIVED, DISCONNECTING, DISCONNECTED, FINISH;
	}

	public void onProgress(final ConnectionState state, final int percent)
	{
	}

	public abstract void onComplete(BaseResponse response, final ApiError error);
}
