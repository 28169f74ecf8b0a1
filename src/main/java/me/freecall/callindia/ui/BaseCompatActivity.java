/*
 * Gives every activity that extends it the context returned by LocaleWrapper.wrap as its base
 * context.
 */
package me.freecall.callindia.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import util.LocaleWrapper;

public class BaseCompatActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

}
