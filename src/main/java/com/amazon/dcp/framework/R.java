package com.amazon.dcp.framework;

public final class R {

    public static final class layout {}
    public static final class id {}
    public static final class string {}
    public static final class drawable {
        public static final int icon = 0x7f020000;
    }
}
