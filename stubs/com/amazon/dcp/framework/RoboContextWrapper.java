// Stand-in for the device framework's injection context: a plain ContextWrapper.
package com.amazon.dcp.framework;

import android.content.Context;
import android.content.ContextWrapper;

public class RoboContextWrapper extends ContextWrapper {

    public RoboContextWrapper(Context base) {
        super(base);
    }
}
