package com.milelix.google;

import android.os.AsyncTask;
import android.util.Log;

import com.milelix.activity.LoginActivity;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs off the UI thread. It fetches a token from the subclass, calls the Google userinfo endpoint
 * and yields {google id, email}.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, String[]> {

    private static final String TAG = "TokenInfoTask";
    private static final String NAME_KEY = "given_name";
    protected String mScope;
    protected String mEmail;

    AbstractGetNameTask(String email, String scope) {
        this.mScope = scope;
        this.mEmail = email;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        try {
            // The array is returned even when the id is null, such as with no token or a non-200
            // status. Only IO or JSON errors give a null result.
            return new String[]{fetchNameFromProfileServer(), mEmail};
            
        } catch (IOException ex) {
            Log.i(TAG, " try doInBackground false #1");
            // Failures send the login page back to its main URL instead of propagating.
            LoginActivity.ReturnMainURL();
        } catch (JSONException e) {
            Log.i(TAG, " try doInBackground false #2");
            LoginActivity.ReturnMainURL();
        }
        
        return null;
    }

    /**
     * Fetches an authentication token, or returns null if none could be obtained.
     */
    protected abstract String fetchToken() throws IOException;

    /**
     * Contacts the user info server to get the profile of the user and extracts
     * the Google id of the user from the profile. In order to authenticate
     * with the user info server the method first fetches an access token.
     *
     * @throws IOException if communication with user info server failed.
     * @throws JSONException if the response from the server could not be parsed.
     */
    private String fetchNameFromProfileServer() throws IOException,
            JSONException {
        String token = fetchToken();
        String name = null;
        if (token == null) {
            Log.i(TAG, "token == null");
        } else {
            URL url = new URL("https://www.googleapis.com/oauth2/v2/userinfo?access_token="
                    + token);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            int sc = con.getResponseCode();
            // Only a 200 response is parsed, and its id field is required. GoPassport starts the
            // server login before the id is returned.
            if (sc == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                name = getGoogleId(readResponse(is));
                is.close();
                
                GoogleAuth.GoPassport();
                
                return name;
                
            } else if (sc == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // On 401, the token is invalidated in the cache so the next fetch obtains a new
                // one.
                GoogleAuthUtil.invalidateToken(LoginActivity._activity, token);
                LoginActivity.ReturnMainURL();
                Log.i(TAG, "Server auth error: " + readResponse(con.getErrorStream()));
                
                
            } else {
                Log.i(TAG, "Server auth error: " + readResponse(con.getErrorStream()));
                LoginActivity.ReturnMainURL();
            }
        }
        
        return name;
    }

    /**
     * Reads the response from the input stream and returns it as a string.
     */
    private static String readResponse(InputStream is) throws IOException {
        // A null error stream reads as an empty message.
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        
        // read returns -1 at end of stream. Each chunk is appended up to its actual length.
        while ((len = is.read(data, 0, data.length)) >= 0) {
            bos.write(data, 0, len);
        }
        
        return new String(bos.toByteArray(), "UTF-8");
    }

    /**
     * Parses the response and returns the first name of the user.
     *
     * @throws JSONException if the response is not JSON or if first name does
     * not exist in response.
     */
    private String getFirstName(String jsonResponse) throws JSONException {
        JSONObject profile = new JSONObject(jsonResponse);
        return profile.getString(NAME_KEY);
    }
    
    /**
     * Reads the profile's id field; a missing id throws JSONException.
     */
    private String getGoogleId(String jsonResponse) throws JSONException {
        JSONObject profile = new JSONObject(jsonResponse);
        return profile.getString("id");
    }
}
