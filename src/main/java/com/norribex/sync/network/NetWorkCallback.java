package com.norribex.sync.network;

import com.loopj.android.http.RequestParams;

import java.net.URI;

/**
 * Answer of BaseNetwork.PostData: result is false when the server could not be reached or
 * answered an HTTP error; Data is the answer's body.
 */
public interface NetWorkCallback {
	public void NetRecData(Boolean result, URI uri, RequestParams params, String Data);
}
