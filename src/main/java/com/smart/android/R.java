package com.smart.android;

public final class R {
    public static final class attr {
        public static final int zxing_framing_rect_height = 2130772221;
        public static final int zxing_framing_rect_width = 2130772220;
        public static final int zxing_possible_result_points = 2130772224;
        public static final int zxing_preview_scaling_strategy = 2130772223;
        public static final int zxing_result_view = 2130772225;
        public static final int zxing_scanner_layout = 2130772228;
        public static final int zxing_use_texture_view = 2130772222;
        public static final int zxing_viewfinder_laser = 2130772226;
        public static final int zxing_viewfinder_mask = 2130772227;
    }

    public static final class color {
        public static final int zxing_custom_possible_result_points = 2131427400;
        public static final int zxing_custom_result_view = 2131427401;
        public static final int zxing_custom_viewfinder_laser = 2131427402;
        public static final int zxing_custom_viewfinder_mask = 2131427403;
        public static final int zxing_possible_result_points = 2131427404;
        public static final int zxing_result_view = 2131427405;
        public static final int zxing_status_text = 2131427406;
        public static final int zxing_transparent = 2131427407;
        public static final int zxing_viewfinder_laser = 2131427408;
        public static final int zxing_viewfinder_mask = 2131427409;
    }

    public static final class drawable {
        public static final int ic_clear_black_24dp = 2130837569;
    }

    public static final class id {
        public static final int centerCrop = 2131492935;
        public static final int fitCenter = 2131492936;
        public static final int fitXY = 2131492937;
        public static final int layout_close = 2131493003;
        public static final int layout_webview = 2131493002;
        public static final int zxing_back_button = 2131492880;
        public static final int zxing_barcode_scanner = 2131493045;
        public static final int zxing_barcode_surface = 2131493068;
        public static final int zxing_camera_error = 2131492881;
        public static final int zxing_decode = 2131492882;
        public static final int zxing_decode_failed = 2131492883;
        public static final int zxing_decode_succeeded = 2131492884;
        public static final int zxing_possible_result_points = 2131492885;
        public static final int zxing_prewiew_size_ready = 2131492886;
        public static final int zxing_status_view = 2131493070;
        public static final int zxing_viewfinder_view = 2131493069;
    }

    public static final class layout {
        public static final int layout_webview_dialog = 2130903078;
        public static final int zxing_barcode_scanner = 2130903106;
        public static final int zxing_capture = 2130903107;
    }

    public static final class raw {
        public static final int baojian = 2131034112;
        public static final int dazhao = 2131034113;
        public static final int dazhuo = 2131034114;
        public static final int dinner = 2131034115;
        public static final int dinnerandwait = 2131034116;
        public static final int empty = 2131034117;
        public static final int hao = 2131034118;
        public static final int letter_a = 2131034119;
        public static final int letter_b = 2131034120;
        public static final int letter_c = 2131034121;
        public static final int letter_d = 2131034122;
        public static final int letter_e = 2131034123;
        public static final int letter_f = 2131034124;
        public static final int letter_g = 2131034125;
        public static final int num_0 = 2131034126;
        public static final int num_1 = 2131034127;
        public static final int num_2 = 2131034128;
        public static final int num_3 = 2131034129;
        public static final int num_4 = 2131034130;
        public static final int num_5 = 2131034131;
        public static final int num_6 = 2131034132;
        public static final int num_7 = 2131034133;
        public static final int num_8 = 2131034134;
        public static final int num_9 = 2131034135;
        public static final int wait = 2131034136;
        public static final int xiaozhuo = 2131034137;
        public static final int zhongzhuo = 2131034138;
        public static final int zxing_beep = 2131034139;
    }

    public static final class string {
        public static final int app_name = 2131099669;
        public static final int zxing_app_name = 2131099661;
        public static final int zxing_button_ok = 2131099662;
        public static final int zxing_msg_camera_framework_bug = 2131099663;
        public static final int zxing_msg_default_status = 2131099664;
    }

    public static final class style {
        public static final int zxing_CaptureTheme = 2131230741;
    }

    public static final class styleable {
        public static final int[] zxing_camera_preview = {2130772220, 2130772221, 2130772222, 2130772223};
        public static final int zxing_camera_preview_zxing_framing_rect_height = 1;
        public static final int zxing_camera_preview_zxing_framing_rect_width = 0;
        public static final int zxing_camera_preview_zxing_preview_scaling_strategy = 3;
        public static final int zxing_camera_preview_zxing_use_texture_view = 2;
        public static final int[] zxing_finder = {2130772224, 2130772225, 2130772226, 2130772227};
        public static final int zxing_finder_zxing_possible_result_points = 0;
        public static final int zxing_finder_zxing_result_view = 1;
        public static final int zxing_finder_zxing_viewfinder_laser = 2;
        public static final int zxing_finder_zxing_viewfinder_mask = 3;
        public static final int[] zxing_view = {2130772228};
        public static final int zxing_view_zxing_scanner_layout = 0;
    }
}
