package com.amazon.identity.auth.device;

/**
 * This class is automatically generated. Do not modify.
 */
@SuppressWarnings("all")
public final class R {

    public static final class anim {

        public static final int delay_fade_anim = 0x7f040000;
    }

    public static final class layout {

        /**
         * web view layout
         */
        public static final int apwebviewlayout = 0x7f030002;
    }

    public static final class style {

        public static final int fullscreen = 0x7f080000;
    }

    public static final class xml {

        public static final int sso_class_configuration = 0x7f050001;
    }

    public static final class id {

        /**
         * web image view id
         */
        public static final int apimageview = 0x7f060005;

        /**
         * web layout id
         */
        public static final int apparentlayout = 0x7f060003;

        /**
         * web progress bar id
         */
        public static final int approgressbar = 0x7f060006;

        /**
         * web spinner id
         */
        public static final int apspinner_progressbar = 0x7f060000;

        /**
         * web view id
         */
        public static final int apwebview = 0x7f060004;
    }
}
