/*
 * Part of the stand-in for the ActiveAndroid ORM (see Model): loads a query's models off the main
 * thread and loads them again whenever the query's table changes.
 */
package com.activeandroid;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.activeandroid.query.From;

import java.util.List;

public class ModelLoader<T extends Model> extends AsyncTaskLoader<List<T>> {
    private final From from;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private List<T> models;

    public ModelLoader(Context context, From from) {
        super(context);
        this.from = from;
        context.getContentResolver().registerContentObserver(ActiveAndroid.getUri(from.getType()), true, observer);
    }

    @Override
    public List<T> loadInBackground() {
        return from.execute();
    }

    @Override
    public void deliverResult(List<T> data) {
        models = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (models != null) {
            deliverResult(models);
        }
        if (takeContentChanged() || models == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        models = null;
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}
