package com.belnenia.network.http.core;

/**
 * Base of the HTTP engine: the framework's AsyncTask, under the name that the engine imports.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
