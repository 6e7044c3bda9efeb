package com.privolin.game.q2.qtzlibrary;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 0x7f0200a6;
        public static final int fontProviderAuthority = 0x7f0200a8;
        public static final int fontProviderCerts = 0x7f0200a9;
        public static final int fontProviderFetchStrategy = 0x7f0200aa;
        public static final int fontProviderFetchTimeout = 0x7f0200ab;
        public static final int fontProviderPackage = 0x7f0200ac;
        public static final int fontProviderQuery = 0x7f0200ad;
        public static final int fontStyle = 0x7f0200ae;
        public static final int fontWeight = 0x7f0200b0;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 0x7f030000;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 0x7f040093;
        public static final int notification_icon_bg_color = 0x7f040094;
        public static final int notification_material_background_media_default_color = 0x7f040095;
        public static final int primary_text_default_material_dark = 0x7f0400a0;
        public static final int ripple_material_light = 0x7f0400a5;
        public static final int secondary_text_default_material_dark = 0x7f0400a6;
        public static final int secondary_text_default_material_light = 0x7f0400a7;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 0x7f050074;
        public static final int compat_button_inset_vertical_material = 0x7f050075;
        public static final int compat_button_padding_horizontal_material = 0x7f050076;
        public static final int compat_button_padding_vertical_material = 0x7f050077;
        public static final int compat_control_corner_material = 0x7f050078;
        public static final int notification_action_icon_size = 0x7f050084;
        public static final int notification_action_text_size = 0x7f050085;
        public static final int notification_big_circle_margin = 0x7f050086;
        public static final int notification_content_margin_start = 0x7f050087;
        public static final int notification_large_icon_height = 0x7f050088;
        public static final int notification_large_icon_width = 0x7f050089;
        public static final int notification_main_column_padding_top = 0x7f05008a;
        public static final int notification_media_narrow_margin = 0x7f05008b;
        public static final int notification_right_icon_size = 0x7f05008c;
        public static final int notification_right_side_padding_top = 0x7f05008d;
        public static final int notification_small_icon_background_padding = 0x7f05008e;
        public static final int notification_small_icon_size_as_large = 0x7f05008f;
        public static final int notification_subtext_size = 0x7f050090;
        public static final int notification_top_pad = 0x7f050091;
        public static final int notification_top_pad_large_text = 0x7f050092;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher = 0x7f0600ff;
        public static final int notification_action_background = 0x7f060112;
        public static final int notification_bg = 0x7f060113;
        public static final int notification_bg_low = 0x7f060114;
        public static final int notification_bg_low_normal = 0x7f060115;
        public static final int notification_bg_low_pressed = 0x7f060116;
        public static final int notification_bg_normal = 0x7f060117;
        public static final int notification_bg_normal_pressed = 0x7f060118;
        public static final int notification_icon_background = 0x7f060119;
        public static final int notification_template_icon_bg = 0x7f06011a;
        public static final int notification_template_icon_low_bg = 0x7f06011b;
        public static final int notification_tile_bg = 0x7f06011c;
        public static final int notify_panel_notification_icon_bg = 0x7f06011d;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 0x7f07002a;
        public static final int action_container = 0x7f070032;
        public static final int action_divider = 0x7f070034;
        public static final int action_image = 0x7f070035;
        public static final int action_text = 0x7f07003b;
        public static final int actions = 0x7f07003c;
        public static final int async = 0x7f070048;
        public static final int blocking = 0x7f07004f;
        public static final int cancel_action = 0x7f070066;
        public static final int chronometer = 0x7f07006e;
        public static final int end_padder = 0x7f07008c;
        public static final int forever = 0x7f070094;
        public static final int icon = 0x7f0700a1;
        public static final int icon_group = 0x7f0700a2;
        public static final int info = 0x7f0700a8;
        public static final int italic = 0x7f0700b1;
        public static final int line1 = 0x7f0700c4;
        public static final int line3 = 0x7f0700c5;
        public static final int media_actions = 0x7f0700d0;
        public static final int normal = 0x7f0700d9;
        public static final int notification_background = 0x7f0700da;
        public static final int notification_main_column = 0x7f0700db;
        public static final int notification_main_column_container = 0x7f0700dc;
        public static final int right_icon = 0x7f0700f4;
        public static final int right_side = 0x7f0700f5;
        public static final int status_bar_latest_event_content = 0x7f07011a;
        public static final int text = 0x7f07012c;
        public static final int text2 = 0x7f07012d;
        public static final int time = 0x7f070131;
        public static final int title = 0x7f070132;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 0x7f080002;
        public static final int status_bar_notification_info_maxnum = 0x7f080005;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 0x7f0a0040;
        public static final int notification_action_tombstone = 0x7f0a0041;
        public static final int notification_media_action = 0x7f0a0042;
        public static final int notification_media_cancel_action = 0x7f0a0043;
        public static final int notification_template_big_media = 0x7f0a0044;
        public static final int notification_template_big_media_custom = 0x7f0a0045;
        public static final int notification_template_big_media_narrow = 0x7f0a0046;
        public static final int notification_template_big_media_narrow_custom = 0x7f0a0047;
        public static final int notification_template_custom_big = 0x7f0a0048;
        public static final int notification_template_icon_group = 0x7f0a0049;
        public static final int notification_template_lines_media = 0x7f0a004a;
        public static final int notification_template_media = 0x7f0a004b;
        public static final int notification_template_media_custom = 0x7f0a004c;
        public static final int notification_template_part_chronometer = 0x7f0a004d;
        public static final int notification_template_part_time = 0x7f0a004e;
    }

    public static final class raw {
        private raw() {
        }

        public static final int bdspeech_recognition_cancel = 0x7f0c0000;
        public static final int bdspeech_recognition_error = 0x7f0c0001;
        public static final int bdspeech_recognition_start = 0x7f0c0002;
        public static final int bdspeech_recognition_success = 0x7f0c0003;
        public static final int bdspeech_speech_end = 0x7f0c0004;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0d001d;
        public static final int status_bar_notification_info_overflow = 0x7f0d00b4;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 0x7f0e0005;
        public static final int AppTheme = 0x7f0e0006;

        public static final int TextAppearance_Compat_Notification = 0x7f0e0100;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0e0101;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e0102;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e0103;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e0104;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0e0105;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0e0106;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e0107;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0e0108;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e0109;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0e017b;
        public static final int Widget_Compat_NotificationActionText = 0x7f0e017c;
    }

    public static final class styleable {
        private styleable() {
        }


        public static final int[] FontFamily = {
                0x7f0200a8, 0x7f0200a9, 0x7f0200aa, 0x7f0200ab, 0x7f0200ac,
                0x7f0200ad};

        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0200a6,
                0x7f0200ae, 0x7f0200af, 0x7f0200b0, 0x7f02014a};

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

    }

    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 0x7f100001;
    }
}
