/*
 * Shows the settings by adding a PrefFragment over the whole content area, through the platform
 * fragment manager rather than the support one.
 */
package com.lorvavan.waweather.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorvavan.waweather.Fragment.PrefFragment;

/**
 * The settings screen: hosts PrefFragment.
 */
public class PrefActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore, the fragment manager brings the fragment back by itself, so adding it
        // again would show two.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PrefFragment()).commit();
        }
    }
}
