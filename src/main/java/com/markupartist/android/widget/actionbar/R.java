package com.markupartist.android.widget.actionbar;

public final class R {
	public static final class attr {
		public static int title = 0x7f010000;
	}
	public static final class color {
		public static int actionbar_background_end = 0x7f080003;
		public static int actionbar_background_item_pressed_end = 0x7f080005;
		public static int actionbar_background_item_pressed_start = 0x7f080004;
		public static int actionbar_background_start = 0x7f080002;
		public static int actionbar_separator = 0x7f080000;
        public static int actionbar_title = 0x7f080001;
	}
	public static final class dimen {
		public static int actionbar_height = 0x7f090000;
		public static int actionbar_item_height = 0x7f090001;
		public static int actionbar_item_width = 0x7f090002;
	}
	public static final class drawable {
		public static int actionbar_back_indicator = 0x7f020000;
		public static int actionbar_background = 0x7f020001;
		public static int actionbar_btn = 0x7f020003;
		public static int actionbar_btn_normal = 0x7f020004;
		public static int actionbar_btn_pressed = 0x7f020005;
		public static int icon = 0x7f0200bd;
	}
	public static final class id {
		public static int actionbar_actions = 0x7f0b0010;
		public static int actionbar_home = 0x7f0b000b;
		public static int actionbar_home_bg = 0x7f0b000d;
		public static int actionbar_home_btn = 0x7f0b000e;
		public static int actionbar_home_is_back = 0x7f0b000f;
		public static int actionbar_home_logo = 0x7f0b000c;
		public static int actionbar_item = 0x7f0b0013;
		public static int actionbar_item_btn = 0x7f0b0014;
		public static int actionbar_progress = 0x7f0b0011;
		public static int actionbar_title = 0x7f0b0012;
		public static int screen = 0x7f0b000a;
	}
	public static final class layout {
		public static int actionbar = 0x7f030001;
		public static int actionbar_item = 0x7f030002;
		public static int actionbar_item_btn = 0x7f030003;
	}
	public static final class string {
		public static int actionbar_activity_not_found = 0x7f060002;
		public static int app_name = 0x7f060001;
		public static int hello = 0x7f060000;
	}
	public static final class style {
		public static int ActionBar = 0x7f070009;
		public static int ActionBarHomeItem = 0x7f07000b;
		public static int ActionBarHomeLogo = 0x7f07000d;
		public static int ActionBarItem = 0x7f07000a;
        public static int ActionBarItemBtn = 0x7f07000c;
		public static int ActionBarProgressBar = 0x7f07000e;
	}
	public static final class styleable {
		public static final int[] ActionBar = { 0x7f010000 };
        public static int ActionBar_title = 0;
	}
}
