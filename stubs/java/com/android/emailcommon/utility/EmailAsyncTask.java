// Stand-in for the AOSP emailcommon library's EmailAsyncTask (host code, not rebuilt): an AsyncTask whose result goes to onSuccess, or onCancelled.
package com.android.emailcommon.utility;

import android.os.AsyncTask;

public abstract class EmailAsyncTask<Params, Progress, Result> {

    /** Groups tasks so they can be cancelled together; may be null. */
    public static class Tracker {
    }

    private final InnerTask mInnerTask = new InnerTask();

    public EmailAsyncTask(Tracker tracker) {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onSuccess(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    @SafeVarargs
    public final EmailAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        mInnerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    @SafeVarargs
    public final EmailAsyncTask<Params, Progress, Result> executeSerial(Params... params) {
        mInnerTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
        return this;
    }

    public final void cancel(boolean mayInterruptIfRunning) {
        mInnerTask.cancel(mayInterruptIfRunning);
    }

    private class InnerTask extends AsyncTask<Params, Progress, Result> {
        @Override
        protected Result doInBackground(Params... params) {
            return EmailAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            onSuccess(result);
        }

        @Override
        protected void onCancelled(Result result) {
            EmailAsyncTask.this.onCancelled(result);
        }
    }
}
