package com.amazon.device.sync.sdk.internal.library;

/**
 * This class is automatically generated. Do not modify.
 */
@SuppressWarnings("all")
public final class R {

    public static final class drawable {

        public static final int icon = 0x7f020000;
    }

    public static final class id {
    }

    public static final class layout {
    }

    public static final class string {
    }
}
