/*
 * Update check that reads a JSON reply whose data object holds a version and a download URL. The
 * base handler is given an APK file in the app's internal files directory as the download target.
 */
package cn.gov.dalsaza.volunteer.app.http;

import android.content.Context;

import com.dratania.ofa.httpclient.expand.AppUpdateHttpResponseHandler;
import com.dratania.ofa.utils.PhoneUtil;

import java.io.File;

import org.json.JSONObject;
import org.json.JSONTokener;

public class EHVersionCheckResponseHandler extends
        AppUpdateHttpResponseHandler {

    private static final String DEFAULT_APK_NAME = "volunteer.apk";

    public EHVersionCheckResponseHandler(Context context) {
        super(context, new File(context.getFilesDir(), DEFAULT_APK_NAME));
    }

    @Override
    public boolean compare(String response, int currentVersionCode,
                           String currentVersionName) {
        // Any parse problem falls to false, so a malformed reply never offers an update.
        boolean hasNewVersion = true;
        try {
            JSONObject data = (JSONObject) new JSONTokener(response)
                    .nextValue();
            String version = data.optJSONObject("data").optString("version");
            // Strips a leading v or V: "v12" becomes 12, while "1.2" fails parseInt and yields
            // false.
            if (version.toLowerCase().startsWith("v")) {
                version = version.substring(1);
            }
            int newCode = Integer.parseInt(version);
            // Compares against the installed code read through PhoneUtil for mContext: 12 against
            // installed 11 is an update, 12 against 12 is not.
            if (newCode <= PhoneUtil.getCurrentVersionCode(mContext)) {
                hasNewVersion = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasNewVersion = false;
        }
        return hasNewVersion;
    }

    @Override
    public String getAppDownloadUrl(String response) {
        String url = null;
        try {
            JSONObject data = (JSONObject) new JSONTokener(response)
                    .nextValue();
            // Returns null when data or downloadurl is missing, since the exception is only
            // logged.
            url = data.optJSONObject("data").getString("downloadurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

}
