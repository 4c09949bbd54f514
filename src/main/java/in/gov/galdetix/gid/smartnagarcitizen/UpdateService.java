package in.gov.galdetix.gid.smartnagarcitizen;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Started by the update alarm: fetches the signed-in user's submissions
 * and keeps their count in TotalSubmission, then stops itself.
 */
public class UpdateService extends Service {
    static final String TAG = "UpdateService";
    SharedPreferences prefs;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        if (prefs.getBoolean("LoginKey", false)) {
            // The same address MySubmission builds for the user's submissions.
            String url = prefs.getString("userCityURL", getResources().getString(R.string.server_url))
                    + getResources().getString(R.string.recent_submission_service)
                    + "&lang=" + getLanguage() + "&mobile=" + prefs.getString("UserMobile", "0123456789");
            new dataFromURL(url, startId).execute();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    String getLanguage() {
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("LANG", "");
        if ("".equals(lang)) {
            lang = getResources().getConfiguration().locale.getLanguage();
        }
        return lang;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Downloads and parses on a background thread; a failed request, no submissions or a parse
     * error give null and store nothing.
     */
    private class dataFromURL extends AsyncTask<Void, Void, ArrayList<ImageNode>> {
        final String rurl;
        final int startId;

        dataFromURL(String url, int startId) {
            rurl = url;
            this.startId = startId;
        }

        @Override
        protected ArrayList<ImageNode> doInBackground(Void... params) {
            JSONParser jsonParser = new JSONParser();
            jsonParser.getJsonFromUrl(rurl);
            try {
                if (jsonParser.isRequestSucceded())
                    return jsonParser.getImageNodeFromJson();
            } catch (Exception e) {
                Log.e(TAG, "Cannot read the submissions", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ImageNode> imageNodes) {
            // Written only when the count changed, as MySubmission does.
            if (imageNodes != null && imageNodes.size() != prefs.getInt("TotalSubmission", 0)) {
                prefs.edit().putInt("TotalSubmission", imageNodes.size()).apply();
            }
            stopSelf(startId);
        }
    }
}
