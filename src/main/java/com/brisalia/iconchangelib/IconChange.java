/*
 * Switches which of the app's launchable components is enabled, typically to change the visible
 * launcher entry, and lists the activities declared by the package. The static Activity stored by
 * receiveUnityActivity supplies the PackageManager and context for every instance method, so it
 * must be set before any of them runs. ChangeActivity finds the component to disable from the
 * installed package's activity list, while ChangeActivityFrom takes both names from its arguments.
 */
package com.brisalia.iconchangelib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

public class IconChange {

    /**
     * Shared by all instances; every instance method dereferences it, so calling any of them
     * before receiveUnityActivity throws a NullPointerException.
     */
    private static Activity unityActivity;

    public void ChangeActivity(String enableActivityMainPostFix, String packageName){


        final PackageManager pm = unityActivity.getPackageManager();
        // The class name is the fixed prefix joined directly to the postfix, so a postfix of
        // ".Alt" gives "com.unity3d.player.Alt"; the postfix must carry its own leading dot.
        final String enableActivity = "com.unity3d.player" + enableActivityMainPostFix;
        final ComponentName componentNameSetEnabled = new ComponentName(packageName, enableActivity);

        ComponentName componentNameSetDisabled = null;

        try
        {
            
            // GET_ACTIVITIES is needed for packageInfo.activities to be filled in.
            final PackageInfo packageInfo = pm.getPackageInfo(unityActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
            
            for (final ActivityInfo activityInfo : packageInfo.activities)
            {
                Log.d("UActivities", activityInfo.packageName + " | " + activityInfo.name);
            }

            // The component to disable is always the second declared activity (index 1), whatever
            // is currently enabled.
            componentNameSetDisabled = new ComponentName(packageName, packageInfo.activities[1].name);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
             Log.d("UActivities", e.getMessage());
        }

        // Stays null when the package lookup failed, and then nothing is changed.
        if (componentNameSetDisabled != null)
        {
            Log.d("UActivities", "Enabling: " + componentNameSetEnabled.getClassName() + " | Disabling: " + componentNameSetDisabled.getClassName());

            // Equal names mean the target is the same component, so enabling and then disabling it
            // would leave it off.
            if (!componentNameSetEnabled.getClassName().equals(componentNameSetDisabled.getClassName())) 
            {
                // The target is enabled before the other is disabled, so both are never off at
                // once; DONT_KILL_APP keeps the running process alive.
                pm.setComponentEnabledSetting(componentNameSetEnabled, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(componentNameSetDisabled, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
            else
            {
                Log.d("UActivities", "Already active");
            }
        }
        else
        {
            Log.d("UActivities", "componentNameSetDisabled was null");
        }
    }

    /**
     * Both component names are built from postfixes, with no package lookup, so a name not
     * declared in the manifest reaches PackageManager unchecked.
     */
    public void ChangeActivityFrom(String enableActivityMainPostFix, String disableActivityMainPostFix, String packageName){


        final PackageManager pm = unityActivity.getPackageManager();
        final String enableActivity = "com.unity3d.player" + enableActivityMainPostFix;
        final String disableActivity = "com.unity3d.player" + disableActivityMainPostFix;

        final ComponentName componentNameSetEnabled = new ComponentName(packageName, enableActivity);
        final ComponentName componentNameSetDisabled = new ComponentName(packageName, disableActivity);

        Log.d("UActivities", "Enabling: " + componentNameSetEnabled.getClassName() + " | Disabling: " + componentNameSetDisabled.getClassName());

        if (!componentNameSetEnabled.getClassName().equals(componentNameSetDisabled.getClassName())) 
        {
            pm.setComponentEnabledSetting(componentNameSetEnabled, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(componentNameSetDisabled, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        else
        {
            Log.d("UActivities", "Already active");
        }
    }


    
    public String GetAllActivities(){
        String allActivities = "";

        final PackageManager pm = unityActivity.getPackageManager();

        try
        {
            
            final PackageInfo packageInfo = pm.getPackageInfo(unityActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
            
            for (final ActivityInfo activityInfo : packageInfo.activities)
            {
                Log.d("UActivities", activityInfo.packageName + " | " + activityInfo.name  );
                // The comma is skipped only for the last array element, so two activities give
                // "a.Main,a.Alt"; a failed lookup returns the empty string.
                allActivities += activityInfo.name  + (activityInfo == packageInfo.activities[packageInfo.activities.length - 1] ? "" : ",");
            }
            
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            Log.d("UActivities", e.getMessage());
        }

        return allActivities;
    }



    public static void receiveUnityActivity(Activity activity){
        unityActivity = activity;
    }
    
    public void Toast(String msg){
        Toast.makeText(unityActivity, msg, Toast.LENGTH_SHORT).show();
    }
}
