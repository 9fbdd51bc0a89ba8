/*
 * Builds the driver-info path from the saved login and turns the response body into a DriverInfo
 * with Gson; HttpRequest supplies the server and the connection.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.DriverInfo;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Asks a server for the logged-in driver's info. */
public class DriverInfoRequest extends HttpRequest<DriverInfo> {
    public DriverInfoRequest(App app, int index) {
        super(app, index);
    }

    @Override
    protected String getPath() {
        // URL-encoding keeps characters such as spaces or & in the login from breaking the query.
        return "/driver/info?login=" + URLEncoder.encode(app.getPreferences().getLogin(), StandardCharsets.UTF_8);
    }

    @Override
    protected DriverInfo parse(String body) {
        return new Gson().fromJson(body, DriverInfo.class);
    }
}
