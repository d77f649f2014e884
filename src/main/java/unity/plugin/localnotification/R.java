package unity.plugin.localnotification;

public final class R {
    public static final class color {
        public static final int colorAccent=0x7f0a0016;
        public static final int colorPrimary=0x7f0a0017;
        public static final int colorPrimaryDark=0x7f0a0018;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070011;
        public static final int activity_vertical_margin=0x7f070048;
    }
    public static final class drawable {
        public static final int icon=0x7f02007c;
    }
    public static final class id {
        public static final int activity_main=0x7f0b006a;
    }
    public static final class layout {
        public static final int activity_main=0x7f04001a;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f06004d;
    }
}
