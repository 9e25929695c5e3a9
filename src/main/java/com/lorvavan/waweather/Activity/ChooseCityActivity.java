package com.lorvavan.waweather.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorvavan.waweather.Fragment.ChooseCityFragment;

/**
 * The add-city screen: hosts ChooseCityFragment under an app bar that holds its search item.
 */
public class ChooseCityActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ChooseCityFragment.newInstance()).commit();
        }
    }
}
