// Stand-in for the repackaged RoboGuice activity: injects its @Inject fields in onCreate.
package com.amazon.roboguice.activity;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.device.sync.SyncGuiceHelper;

public class RoboActivity extends Activity {

    public RoboActivity(String contextName) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SyncGuiceHelper.injectMembers(this, this);
    }
}
