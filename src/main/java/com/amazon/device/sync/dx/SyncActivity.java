package com.amazon.device.sync.dx;

import com.amazon.roboguice.activity.RoboActivity;

/**
 * Base activity for the activities in the Sync DX, all of which use the
 * same Roboguice context name.
 */
class SyncActivity extends RoboActivity {

    // Roboguice context name shared by the activities of this application.
    private static final String RoboguiceContext = "amazon.device.sync";

    public SyncActivity() {
        super(RoboguiceContext);
    }
}
