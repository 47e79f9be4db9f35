/*
 * Tells the web layer which apps from a given list are on the device, and opens an app for it,
 * using Android's package manager. execute sends each of the two actions to its method, and both
 * rely on judgeURLSchemeCanOpen to check whether some activity can handle a URL scheme.
 * getAppInfoList also compares each identifier with the installed package list, and both methods
 * report back through the CallbackContext.
 */
package lornevo.plugin.AppstorePlugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppstorePlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(action.equals("getAppInfoList")){
            getAppInfoList(args.getJSONArray(0),callbackContext);
            return true;
        }
        if(action.equals("openApplication")){
            String urlScheme = args.getString(0);
            String packageName = args.getString(1);
            openApplication(urlScheme,packageName,callbackContext);
            return true;
        }
        return false;
    }
    
    private void openApplication(String urlScheme,String identifer,CallbackContext callbackContext) {
        // The URL scheme is tried first; the package's launch intent is used only when no activity
        // resolves the scheme.
        boolean canOpen = judgeURLSchemeCanOpen(urlScheme);
        if(canOpen){
            Intent action = new Intent(Intent.ACTION_VIEW);
            action.setData(Uri.parse(urlScheme));
            webView.getContext().startActivity(action);
        }else{
            PackageManager pm = webView.getContext().getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(identifer);
            // Null when no package with this identifier is found or it has no launchable activity;
            // this is the only path that reports an error.
            if (launchIntent == null) {
                callbackContext.error("Cannot open " + identifer);
                return;
            }
            webView.getContext().startActivity(launchIntent);
        }
        callbackContext.success();
    }
    
    /**
     * True when at least one activity resolves an ACTION_VIEW intent for the parsed URI.
     */
    private boolean judgeURLSchemeCanOpen(String urlScheme){
        boolean isValid = false;
        PackageManager packageManager = webView.getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (!activities.isEmpty()) {
            isValid = true;
        }
        return isValid;
    }
    /*
    * appinfo ={
        "identifier":"dffdfsdfsfs",
           "urlScheme":"twitter\//:",
           "name":"twitter",
           "isInstalled":false
        }
        return [{
           "identifier":"dffdfsdfsfs",
           "urlScheme":"twitter\//:",
           "name":"twitter",
           "isInstalled":false
        }]
    * */
    private void getAppInfoList(JSONArray jsonArray,CallbackContext callbackContext) {
        
        List<PackageInfo> apps = getInstalledApps(webView.getContext());
        JSONArray result = new JSONArray();
        
        if(jsonArray.length() > 0){
            for (int i = 0; i < jsonArray.length(); i++) {
                try{
                    JSONObject appInfo = jsonArray.getJSONObject(i);
                    String packageName = appInfo.getString("identifier");
                    String urlScheme = appInfo.getString("urlScheme");

                    // Rebuilding from the string copy keeps the caller's extra fields, such as
                    // name, and leaves the input object unchanged.
                    JSONObject jsonObject = new JSONObject(appInfo.toString());
                    jsonObject.put("isInstalled", false);
                    // For example, a scheme that resolves marks the entry installed even when its
                    // identifier matches no package.
                    boolean canOpenURLScheme = judgeURLSchemeCanOpen(urlScheme);
                    if(canOpenURLScheme == true){
                        jsonObject.put("isInstalled", true);
                    }

                    // an app also counts as installed when its package is found
                    for (int ii = 0; ii < apps.size(); ii++) {
                        PackageInfo info = apps.get(ii);
                        if(packageName.equals(info.packageName)){
                             jsonObject.put("isInstalled", true);
                        }
                    }
                    result.put(jsonObject);
                }catch(JSONException e){
                    System.out.print(e);
                }
            }
        }
        // An empty input array gives an empty result.
        callbackContext.success(result);
    }
    
    public static List<PackageInfo> getInstalledApps(final Context ctx) {
        return ctx.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
    }
    
}
