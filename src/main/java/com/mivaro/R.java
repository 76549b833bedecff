package com.mivaro;

public final class R {
    public static final class anim {
        public static final int dialog_nomal = 2131034124;
        public static final int dialog_pressed = 2131034125;
    }
    public static final class color {
        public static final int LightSteelBlue = 2131361792;
        public static final int RoyalBlue = 2131361793;
        public static final int dialog_button_text = 2131361819;
        public static final int list_view_CacheColorHint = 2131361841;
        public static final int set_text_color = 2131361861;
        public static final int text_tab_color = 2131361866;
    }
    public static final class drawable {
        public static final int circle_01 = 2130837599;
        public static final int custom_progress_draw = 2130837603;
        public static final int dialog_button_active = 2130837605;
        public static final int dialog_button_normal = 2130837606;
        public static final int dialog_content = 2130837607;
        public static final int dialog_title = 2130837608;
        public static final int download_button = 2130837609;
        public static final int hyaline = 2130837616;
        public static final int push_service_btn_1 = 2130837644;
        public static final int push_service_btn_3 = 2130837645;
    }
    public static final class id {
        public static final int app_upgrade_progressbar = 2131492971;
        public static final int app_upgrade_progressblock = 2131492970;
        public static final int app_upgrade_progresstext = 2131492969;
        public static final int imageView_item = 2131493020;
        public static final int textView_item = 2131493021;
    }
    public static final class layout {
        public static final int app_upgrade_notification = 2130968601;
        public static final int item = 2130968615;
    }
    public static final class string {
        public static final int VideoView_error_text_invalid_progressive_playback = 2131623950;
        public static final int VideoView_error_text_unknown = 2131623951;
        public static final int app_name = 2131623973;
        public static final int app_upgrade_cancel = 2131623974;
        public static final int app_upgrade_confirm = 2131623975;
        public static final int app_upgrade_download_fail = 2131623976;
        public static final int app_upgrade_download_sucess = 2131623977;
        public static final int cancel = 2131623979;
        public static final int check_new_version = 2131623980;
        public static final int check_new_version_exception = 2131623981;
        public static final int check_new_version_latest = 2131623982;
        public static final int check_new_version_message = 2131623983;
        public static final int check_new_version_no_network = 2131623984;
        public static final int check_new_version_null = 2131623985;
        public static final int check_new_version_title = 2131623986;
        public static final int dialog_title = 2131623988;
        public static final int login_method_url = 2131623990;
        public static final int no = 2131623993;
        public static final int progress_content_message = 2131623996;
        public static final int size_big = 2131624002;
        public static final int size_medium = 2131624003;
        public static final int size_set_title = 2131624004;
        public static final int size_small = 2131624005;
        public static final int yes = 2131624027;
    }
}
