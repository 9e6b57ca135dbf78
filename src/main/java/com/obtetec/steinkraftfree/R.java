package com.obtetec.steinkraftfree;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class raw {
        public static final int dig=0x7f030000;
        public static final int fall=0x7f030001;
        public static final int jump=0x7f030002;
        public static final int put=0x7f030003;
        public static final int step1=0x7f030004;
        public static final int step2=0x7f030005;
        public static final int step3=0x7f030006;
        public static final int step4=0x7f030007;
        public static final int texmap=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
