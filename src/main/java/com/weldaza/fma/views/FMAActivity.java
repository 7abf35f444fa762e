package com.weldaza.fma.views;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class FMAActivity extends AppCompatActivity {

    /**
     * Goes back to the fragment shown before the last one added to the stack.
     */
    public void popFragmentStack() {
        getSupportFragmentManager().popBackStack();
    }
}
