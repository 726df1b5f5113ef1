// Stand-in for the okhttputils library (not served by any registry): only the members this app calls, handing on to okhttp3.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * parseNetworkResponse runs on a worker thread with a 2xx response; its result goes to onResponse
 * on the main thread. Any failure, or a throw from parseNetworkResponse, goes to onError on the
 * main thread.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
