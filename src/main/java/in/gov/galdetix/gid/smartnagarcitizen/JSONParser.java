/*
 * Fetches a JSON document with an HTTP GET and keeps the body in completeJson, then turns it into
 * model lists. The top-level array's first element holds image records and its second holds bin
 * records. getJsonFromUrl must run before either parse method, because both re-read completeJson,
 * which is "[]" until then. The parse methods also reuse the shared fields as scratch storage for
 * each record.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONParser class for image details and bin details
 * return all JSON Objects as required object model
 * keeps "[]" as the JSON if connection fails
 */
public class JSONParser {
    /**
     * Both fields are written only on a 200 response and are never reset. After a failed request
     * they keep the values from construction or from an earlier success.
     */
    boolean isConnectionSucceded = false;
    String completeJson = "[]";
    InputStream inputStream;
    JSONObject jsonObject;
    /**
     * Scratch values for the record being parsed. The defaults on address, garbageType and caption
     * are overwritten for each image record.
     */
    String imageId, imagePath, captureTime, lat, lon, status, takenTime, siteTime, finalTime,
            siteImage, finalImage, id, address = "NA", garbageType = "0", caption = "NONE";


    public String getJsonFromUrl(String url) {

        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        Log.d("JSONParse", url);


        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Any other status leaves the body unread and returns the current completeJson.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which does no harm for JSON because
                    // line breaks there are only whitespace.
                    builder.append(line);
                }
                reader.close();
                completeJson = builder.toString();
                isConnectionSucceded = true;

            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after the success path and after the caught exceptions, releasing the client's
        // connections.
        client.getConnectionManager().shutdown();

        return completeJson;
    }

    /**
     * returns Image Nodes from the first element of the JSON Array;
     * returns null if that array is empty, throws JSONException if the format is not correct;
     */
    public ArrayList<ImageNode> getImageNodeFromJson() throws JSONException {

        JSONArray mainArray = new JSONArray(completeJson);
        // Element 0 is turned back into text and parsed again, so this works whether the server
        // sent a nested array or a string holding array text. With the default "[]", get(0) throws
        // JSONException.
        JSONArray jsonArray = new JSONArray(mainArray.get(0).toString());
        // An empty first element gives null rather than an empty list. For example, "[[],[...]]"
        // returns null, while two image records give a two-item list.
        if (jsonArray.length() != 0) {
            ArrayList<ImageNode> imageNodes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // getString throws JSONException for any missing key, so one incomplete record
                // aborts the whole list. Numeric values come back as their text.
                imageId = jsonObject.getString("id");
                imagePath = jsonObject.getString("pic_path");
                captureTime = jsonObject.getString("pic_time");
                lat = jsonObject.getString("latitude");
                lon = jsonObject.getString("longitude");
                status = jsonObject.getString("status_code");
                address = jsonObject.getString("address");
                garbageType = jsonObject.getString("garbage_type");
                caption = jsonObject.getString("caption");
                takenTime = jsonObject.getString("taken_time");
                siteTime = jsonObject.getString("site_time");
                finalTime = jsonObject.getString("final_time");
                siteImage = jsonObject.getString("site_image");
                finalImage = jsonObject.getString("final_image");
                String accuracy = jsonObject.getString("accuracy");
                String feedback = jsonObject.getString("feedback");
                ImageNode imageNode = new ImageNode(imageId, imagePath, lat, lon,
                        captureTime, status, takenTime, siteTime, finalTime, siteImage,
                        finalImage, address, garbageType, caption, feedback, accuracy);
                imageNodes.add(imageNode);
            }
            return imageNodes;
        } else
            return null;
    }

    /**
     * returns Bin Nodes from the second element of the JSON Array;
     * if a JSONException occurs or the array is empty returns null;
     */
    public ArrayList<BinNode> getBinNodeFromJson() {
        ArrayList<BinNode> binNodes = null;
        JSONArray jsonArray;
        try {
            JSONArray mainArray = new JSONArray(completeJson);
            // Unlike the image parser, errors here are caught and turned into null, including the
            // default "[]" or a response with only one element.
            jsonArray = new JSONArray(mainArray.get(1).toString());

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // binNodes stays null for an empty array, so callers get null both when there are no bins
        // and when parsing fails.
        if (jsonArray.length() != 0) {
            binNodes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {

                    jsonObject = jsonArray.getJSONObject(i);
                    Log.i("BIN00", jsonObject.toString());
                    // Arguments are passed in the order did, area, longitude, latitude, type. A
                    // missing key in any record discards the bins already built and returns null.
                    BinNode binNode = new BinNode(jsonObject.getString("did"), jsonObject.getString("area"),
                            jsonObject.getString("longitude"), jsonObject.getString("latitude"), jsonObject.getString("type"));
                    binNodes.add(binNode);

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return binNodes;
    }

    boolean isRequestSucceded() {
        return isConnectionSucceded;
    }
}
