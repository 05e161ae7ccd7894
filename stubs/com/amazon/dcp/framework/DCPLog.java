// Stand-in for the device framework's logger: formats its message and hands it to android.util.Log.
package com.amazon.dcp.framework;

import android.util.Log;

public class DCPLog {
    private final String mTag;

    public DCPLog(String tag) {
        mTag = tag;
    }

    public void i(String format, Object... args) {
        Log.i(mTag, format(format, args));
    }

    public void e(String format, Object... args) {
        Log.e(mTag, format(format, args));
    }

    public void e(Throwable throwable, String format, Object... args) {
        Log.e(mTag, format(format, args), throwable);
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
