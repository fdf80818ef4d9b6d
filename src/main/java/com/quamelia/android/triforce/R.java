package com.quamelia.android.triforce;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int large=0x7f020002;
        public static final int thumbnail=0x7f020003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int description=0x7f050002;
        public static final int pref_battery_controlled_speed=0x7f050006;
        public static final int pref_battery_controlled_speed_summary_off=0x7f050008;
        public static final int pref_battery_controlled_speed_summary_on=0x7f050007;
        public static final int pref_random_tumble=0x7f050009;
        public static final int pref_random_tumble_off=0x7f05000b;
        public static final int pref_random_tumble_on=0x7f05000a;
        public static final int pref_title=0x7f050004;
        public static final int pref_title_movement=0x7f050005;
        public static final int preferences=0x7f050003;
        public static final int service_label=0x7f050001;
    }
    public static final class xml {
        public static final int myglwallpaper=0x7f040000;
        public static final int preferences=0x7f040001;
    }
}
