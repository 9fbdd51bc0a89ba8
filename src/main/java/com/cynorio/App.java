/*
 * Creates the process-wide helpers once, when the application starts: the ActiveAndroid database
 * layer first, then the settings, location and request objects. Fragments reach them by casting
 * the application context to App, and the getters return the same instances for the app's
 * lifetime.
 */
package com.cynorio;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.cynorio.http.request.RequestManager;
import com.cynorio.location.LocationManager;

public class App extends Application {
    private Preferences preferences;
    private LocationManager locationManager;
    private RequestManager requestManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        preferences = new Preferences(this);
        locationManager = new LocationManager(this);
        requestManager = new RequestManager();
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }
}
