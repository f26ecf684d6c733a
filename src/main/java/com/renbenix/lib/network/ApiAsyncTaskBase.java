package com.renbenix.lib.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renbenix.Camera360Lib.network.HttpRequestQueue;
import com.renbenix.lib.os.AsyncFuture;
import com.renbenix.lib.os.AsyncResult;

/**
 * Base of the server APIs: a subclass builds its Volley request in get(AsyncResult) and hands it
 * to {@link #execute(Request)}; the answers go back through postResponse / postError, on the main
 * thread. After cancel nothing more is posted.
 *
 * @param <T> the result type
 */
public abstract class ApiAsyncTaskBase<T> implements AsyncFuture<T> {

    /**
     * The request methods, so subclasses can write Method.POST.
     */
    public interface Method extends Request.Method {
    }

    protected Context mContext;

    private Request<?> mRequest;
    private volatile boolean mCancelled = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ApiAsyncTaskBase(Context context) {
        mContext = context;
    }

    /**
     * Sends the request on the app's shared queue (made here if the app has not made it yet).
     */
    protected void execute(Request<?> request) {
        mCancelled = false;
        mRequest = request;
        RequestQueue queue;
        synchronized (HttpRequestQueue.class) {
            queue = HttpRequestQueue.getInstance();
            if (queue == null) {
                queue = Volley.newRequestQueue(mContext.getApplicationContext());
                HttpRequestQueue.setInstance(queue);
            }
        }
        queue.add(request);
    }

    protected void postResponse(final AsyncResult<T> result, final T t) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    result.onSuccess(t);
                }
            }
        });
    }

    protected void postError(final AsyncResult<T> result, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    result.onError(e);
                }
            }
        });
    }

    private void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
