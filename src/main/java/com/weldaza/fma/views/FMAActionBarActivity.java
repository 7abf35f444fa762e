package com.weldaza.fma.views;

import com.weldaza.fma.Application;

/**
 * An activity with an action bar.
 */
public class FMAActionBarActivity extends FMAActivity {

    public Application getFMAApplication() {
        return (Application) getApplication();
    }
}
