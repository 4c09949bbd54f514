package in.gov.galdetix.gid.smartnagarcitizen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * This class checks for Internet connectivity if connected, tries to call a particular URL to identify that User Connected
 * is available over internet and is live for data retrieval. Otherwise notifies in same mannar:
 */

public class NetworkStatus {
    /**
     * connectivityManager type: ConnectivityManager, for accessing internet.
     * This is used for getting the information about networks.
     * The Connectivity Manager answers queries about the state of network connectivity.
     * It also notifies applications when network connectivity changes.
     */
    ConnectivityManager connectivityManager;
    boolean connected = false;
    /**
     * wifiInfo, mobileInfo Type: Network Info
     * to get informationa about availbe networks.
     */
    NetworkInfo wifiInfo, mobileInfo;


    /**
     * Instance of the same class for singleton object."getInstance()"
     */
    private static NetworkStatus instance = new NetworkStatus();
    /*
     * Application context used to reach the connectivity service.
     */
    static Context context;
    private int TIMEOUT = 2000;

    /**
     * Every call replaces the shared static context with the argument's application context, and
     * all callers get the same instance. Holding the application context avoids keeping an
     * activity alive.
     */
    public static NetworkStatus getInstance(Context ctx) {
        context = ctx.getApplicationContext();
        return instance;
    }


    /**
     * True only when an active network is both available and connected. If an exception occurs,
     * the result of the previous call is returned.
     */
    public boolean isOnline() {
        try {
            connectivityManager = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            connected = activeInfo != null && activeInfo.isAvailable()
                    && activeInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.v("NetworkStatus", e.toString());
        }

        return connected;
    }

    public boolean isReachableOverInternet(String url) {


        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
        HttpGet request = new HttpGet("http://" + url);
        boolean result = false;
        try {
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200)
                result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        client.getConnectionManager().shutdown();

        return result;
    }

}
