package com.mivero.mushafkids;

public final class R {
    public static final class style {
        public static final int Theme_Dedication = 0x7f0a0001;
        public static final int Theme_Splash = 0x7f0a0002;
        public static final int AppTheme = 0x7f0a0000;
    }

    public static final class string {
        public static final int app_name = 0x7f090000;
        public static final int ded_title = 0x7f09000d;
        public static final int ded_start = 0x7f09000c;
        public static final int ded_bye = 0x7f090001;
        public static final int ded_l1 = 0x7f090002;
        public static final int ded_l2 = 0x7f090003;
        public static final int ded_p1 = 0x7f090004;
        public static final int ded_p2 = 0x7f090005;
        public static final int ded_p3 = 0x7f090006;
        public static final int ded_p4 = 0x7f090007;
        public static final int ded_p5 = 0x7f090008;
        public static final int ded_p6 = 0x7f090009;
        public static final int ded_sign = 0x7f09000a;
        public static final int ded_small = 0x7f09000b;
        public static final int splash_title = 0x7f090016;
        public static final int splash_p1 = 0x7f090013;
        public static final int splash_p2 = 0x7f090014;
        public static final int splash_p3 = 0x7f090015;
        public static final int splash_footer = 0x7f090012;
        public static final int splash_ayah = 0x7f090010;
        public static final int splash_ayah_ref = 0x7f090011;
        public static final int foot_line1 = 0x7f09000e;
        public static final int foot_line2 = 0x7f09000f;
    }

    public static final class raw {
        public static final int adhan = 0x7f080000;
        public static final int splash_hijr9 = 0x7f080001;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f070000;
        public static final int ic_launcher_foreground = 0x7f070002;
        public static final int ic_launcher_background = 0x7f070001;
    }

    public static final class layout {
        public static final int activity_dedication = 0x7f060000;
        public static final int activity_splash = 0x7f060001;
    }

    public static final class id {
        public static final int ded_scroll = 0x7f05000b;
        public static final int ded_content = 0x7f050002;
        public static final int ded_bottom = 0x7f050000;
        public static final int ded_title = 0x7f05000f;
        public static final int ded_start = 0x7f05000e;
        public static final int ded_bye = 0x7f050001;
        public static final int ded_l1 = 0x7f050003;
        public static final int ded_l2 = 0x7f050004;
        public static final int ded_p1 = 0x7f050005;
        public static final int ded_p2 = 0x7f050006;
        public static final int ded_p3 = 0x7f050007;
        public static final int ded_p4 = 0x7f050008;
        public static final int ded_p5 = 0x7f050009;
        public static final int ded_p6 = 0x7f05000a;
        public static final int ded_sign = 0x7f05000c;
        public static final int ded_small = 0x7f05000d;
        public static final int splash_root = 0x7f050012;
        public static final int splash_img = 0x7f050011;
        public static final int splash_ayah = 0x7f050010;
    }

    public static final class font {
        public static final int amiri_regular = 0x7f040001;
        public static final int amiri_bold = 0x7f040000;
    }

    public static final class drawable {
        public static final int orn_divider = 0x7f030003;
        public static final int orn_frame = 0x7f030004;
        public static final int orn_corner = 0x7f030002;
        public static final int bg_ded_btn = 0x7f030000;
        public static final int splash_c = 0x7f030005;
        public static final int splash_rule = 0x7f030006;
        public static final int bg_splash = 0x7f030001;
    }

    public static final class dimen {
        public static final int splash_name = 0x7f020009;
        public static final int splash_credit = 0x7f020005;
        public static final int splash_para = 0x7f02000b;
        public static final int splash_body = 0x7f020003;
        public static final int splash_foot = 0x7f020006;
        public static final int splash_ayah = 0x7f020000;
        public static final int splash_ayah_ref = 0x7f020001;
        public static final int splash_gap = 0x7f020008;
        public static final int splash_rule_w = 0x7f02000d;
        public static final int splash_pad_h = 0x7f02000a;
        public static final int splash_foot_bottom = 0x7f020007;
        public static final int splash_ayah_solo = 0x7f020002;
        public static final int splash_content_pad_bottom = 0x7f020004;
        public static final int splash_text_max = 0x7f02000e;
        public static final int splash_para_max = 0x7f02000c;
    }

    public static final class color {
        public static final int ic_launcher_background = 0x7f010002;
        public static final int bg_c = 0x7f010000;
        public static final int navy = 0x7f010003;
        public static final int gold = 0x7f010001;
        public static final int rw_paper = 0x7f01000e;
        public static final int rw_frame = 0x7f010006;
        public static final int rw_goldx = 0x7f010009;
        public static final int rw_gold = 0x7f010007;
        public static final int rw_gold2 = 0x7f010008;
        public static final int rw_deep = 0x7f010004;
        public static final int rw_mid = 0x7f01000c;
        public static final int rw_soft = 0x7f01000f;
        public static final int rw_ink = 0x7f01000a;
        public static final int rw_muted = 0x7f01000d;
        public static final int rw_ivory = 0x7f01000b;
        public static final int rw_foot = 0x7f010005;
        public static final int splash_bg = 0x7f010011;
        public static final int splash_ayah = 0x7f010010;
    }
}
