package com.velnevik.base.xmasnet;

import android.os.AsyncTask;

/**
 * 与 AsyncTask 用法相同，但 execute() 在并行线程池上执行，不与其他任务排队
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> {

    private final InnerTask task = new InnerTask();

    @SafeVarargs
    public final ParallelAsyncTask<Params, Progress, Result> execute(Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return task.isCancelled();
    }

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        task.publish(values);
    }

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    private class InnerTask extends AsyncTask<Params, Progress, Result> {

        @SuppressWarnings("unchecked")
        void publish(Progress... values) {
            publishProgress(values);
        }

        @Override
        protected void onPreExecute() {
            ParallelAsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return ParallelAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            ParallelAsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            ParallelAsyncTask.this.onPostExecute(result);
        }

        @Override
        protected void onCancelled(Result result) {
            ParallelAsyncTask.this.onCancelled(result);
        }
    }
}
