package com.client.statistics;

/**
 * Automatically generated file. DO NOT MODIFY.
 */
public final class R {

    public static final class dimen {

        public static final int activity_horizontal_margin=0x7f050000;

        public static final int activity_vertical_margin=0x7f050001;
    }

    public static final class drawable {

        public static final int ic_launcher=0x7f0200ae;
    }

    public static final class style {

        public static final int AppBaseTheme=0x7f060000;

        public static final int AppTheme=0x7f060001;
    }
}
