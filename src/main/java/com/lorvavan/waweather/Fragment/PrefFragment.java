/*
 * Shows the general settings screen from an XML resource and starts or stops NotificationService
 * when the "NotificationOn" switch changes. The listener acts on the new value before the
 * framework stores it.
 */
package com.lorvavan.waweather.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.lorvavan.waweather.R;
import com.lorvavan.waweather.Service.NotificationService;
import com.lorvavan.waweather.Util.NotificationServiceUtil;

/**
 *
 * 个性设置界面
 */
public class PrefFragment extends PreferenceFragment {
    //tag
    private static final String TAG = "PrefFragment";

    /**
     * 加载设置并监听通知开关
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must run before findPreference, which can only find preferences already loaded from this
        // resource.
        addPreferencesFromResource(R.xml.settings_general);

        //监听消息通知
        findPreference("NotificationOn").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Boolean.valueOf is true only for the text "true", ignoring case; any other value
                // takes the branch that stops the service.
                boolean checked = Boolean.valueOf( newValue.toString() );
                if(checked){
                    Intent notificationIntent = new Intent(getActivity(), NotificationService.class);
                    NotificationServiceUtil.startNotificationService(getActivity(), notificationIntent);
                }else {
                    Intent intent = new Intent(getActivity(), NotificationService.class);
                    getActivity().stopService(intent);
                }
                // Returning true lets the framework store the new value; false would leave the
                // switch unchanged.
                return true;
            }
        });
    }
}
