// Stand-in for the repackaged RoboGuice fragment activity: injects its @Inject fields in
// onCreate; its fragment manager is the framework's.
package com.amazon.roboguice.activity;

import android.app.FragmentManager;

public class RoboFragmentActivity extends RoboActivity {

    public RoboFragmentActivity(String contextName) {
        super(contextName);
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
