package com.prideza.libs.ui;

public final class R {
	public static final class array {
		public static final int test_persons=0x7f060000;
		}
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int brand_default=0x7f020010;
        public static final int ic_launcher=0x7f020075;
        public static final int icon_delete=0x7f02008d;
		public static final int icon_text_delete = 0x7f0200a7;
        public static final int img_loading=0x7f0200d0;
        public static final int progress_indicate=0x7f0200e2;
        public static final int search_bar_edit_normal=0x7f0200ea;
        public static final int search_bar_edit_pressed=0x7f0200eb;
        public static final int search_bar_edit_selector=0x7f0200ec;
        public static final int search_bar_icon_normal=0x7f0200ed;
        public static final int show_head_toast_bg=0x7f0200ee;
        public static final int sidebar_background=0x7f0200ef;
		public static final int xlistview_arrow = 0x7f02010e;
    }
    public static final class id {
        public static final int catalog=0x7f0e0146;
        public static final int country_lvcountry=0x7f0e0195;
        public static final int dialog=0x7f0e0196;
        public static final int filter_edit=0x7f0e0194;
        public static final int list_item_textview=0x7f0e0198;
        public static final int sidrbar=0x7f0e0197;
        public static final int title=0x7f0e0085;
		public static final int xlistview_footer_content = 0x7f0e01a9;
		public static final int xlistview_footer_hint_textview = 0x7f0e01ab;
		public static final int xlistview_footer_progressbar = 0x7f0e01aa;
		public static final int xlistview_header_arrow = 0x7f0e01b0;
		public static final int xlistview_header_content = 0x7f0e01ac;
		public static final int xlistview_header_hint_textview = 0x7f0e01ae;
		public static final int xlistview_header_progressbar = 0x7f0e01b1;
		public static final int xlistview_header_text = 0x7f0e01ad;
		public static final int xlistview_header_time = 0x7f0e01af;
    }
    public static final class layout {
        public static final int letterlist_item_text=0x7f030054;
        public static final int test_letterlist_activity_main=0x7f030062;
		public static final int test_xlist_item = 0x7f030063;
		public static final int xlistview_footer = 0x7f03006d;
		public static final int xlistview_header = 0x7f03006e;
    }
    public static final class menu {
        public static final int main=0x7f0d0003;
    }
    public static final class string {
		public static final int xlistview_header_last_time = 0x7f080003;
		public static final int xlistview_footer_hint_nomore = 0x7f080005;
		public static final int xlistview_footer_hint_normal = 0x7f080004;
		public static final int xlistview_header_hint_loading = 0x7f080002;
		public static final int xlistview_footer_hint_ready = 0x7f080006;
		public static final int xlistview_header_hint_normal = 0x7f080000;
		public static final int xlistview_header_hint_ready = 0x7f080001;
    }
}
