package Slm.BaseMap;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class array {
        public static int entry_tiles_preference=0x7f020000;
        public static int values_tiles_preference=0x7f020001;
    }
    public static final class string {
        public static int blue_style=0x7f030001;
        public static int gris_style=0x7f030002;
        public static int night_style=0x7f030003;
        public static int offline_style=0x7f030005;
        public static int red_style=0x7f030004;
        public static int us_style=0x7f030000;
    }
}
