package com.dorrolin.fantasy.game;

public final class R {

    public static final class anim {
        public static final int loading = 2130968588;
        public static final int loadingtouch = 2130968589;
    }

    public static final class array {
        public static final int backimage = 2131558400;
    }

    public static final class attr {
        public static final int font = 2130771975;
        public static final int fontProviderAuthority = 2130771968;
        public static final int fontProviderCerts = 2130771971;
        public static final int fontProviderFetchStrategy = 2130771972;
        public static final int fontProviderFetchTimeout = 2130771973;
        public static final int fontProviderPackage = 2130771969;
        public static final int fontProviderQuery = 2130771970;
        public static final int fontStyle = 2130771974;
        public static final int fontWeight = 2130771976;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131165184;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131296256;
        public static final int notification_icon_bg_color = 2131296257;
        public static final int ripple_material_light = 2131296258;
        public static final int secondary_text_default_material_light = 2131296259;
        public static final int updatetextcolor = 2131296407;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131230724;
        public static final int compat_button_inset_vertical_material = 2131230725;
        public static final int compat_button_padding_horizontal_material = 2131230726;
        public static final int compat_button_padding_vertical_material = 2131230727;
        public static final int compat_control_corner_material = 2131230728;
        public static final int ledo_fantasy_activity_horizontal_margin = 2131230999;
        public static final int ledo_fantasy_activity_vertical_margin = 2131231000;
        public static final int notification_action_icon_size = 2131230729;
        public static final int notification_action_text_size = 2131230730;
        public static final int notification_big_circle_margin = 2131230731;
        public static final int notification_content_margin_start = 2131230721;
        public static final int notification_large_icon_height = 2131230732;
        public static final int notification_large_icon_width = 2131230733;
        public static final int notification_main_column_padding_top = 2131230722;
        public static final int notification_media_narrow_margin = 2131230723;
        public static final int notification_right_icon_size = 2131230734;
        public static final int notification_right_side_padding_top = 2131230720;
        public static final int notification_small_icon_background_padding = 2131230735;
        public static final int notification_small_icon_size_as_large = 2131230736;
        public static final int notification_subtext_size = 2131230737;
        public static final int notification_top_pad = 2131230738;
        public static final int notification_top_pad_large_text = 2131230739;
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2130837806;
        public static final int ic_launcher_fantasy;
        public static final int ic_launcher_fantasy_round = 2130837808;
        public static final int ic_launcher_foreground = 2130837809;
        public static final int ldwebclose = 2130837816;
        public static final int ldwebforward = 2130837817;
        public static final int ldwebgoback = 2130837818;
        public static final int ldwebreload = 2130837819;
        public static final int ledo_fantasy_gamelaunch;
        public static final int ledo_fantasy_skip = 2130837821;
        public static final int load001 = 2130837822;
        public static final int load002 = 2130837823;
        public static final int load003 = 2130837824;
        public static final int load004 = 2130837825;
        public static final int load005 = 2130837826;
        public static final int load006 = 2130837827;
        public static final int load007 = 2130837828;
        public static final int load008 = 2130837829;
        public static final int notification_action_background = 2130837839;
        public static final int notification_bg = 2130837840;
        public static final int notification_bg_low = 2130837841;
        public static final int notification_bg_low_normal = 2130837842;
        public static final int notification_bg_low_pressed = 2130837843;
        public static final int notification_bg_normal = 2130837844;
        public static final int notification_bg_normal_pressed = 2130837845;
        public static final int notification_icon_background = 2130837846;
        public static final int notification_template_icon_bg = 2130837871;
        public static final int notification_template_icon_low_bg = 2130837872;
        public static final int notification_tile_bg = 2130837847;
        public static final int notify_panel_notification_icon_bg = 2130837848;
        public static final int splash_layer = 2130837859;
        public static final int splashsmall = 2130837860;
        public static final int touch0001 = 2130837863;
        public static final int touch0002 = 2130837864;
        public static final int touch0003 = 2130837865;
        public static final int touch0004 = 2130837866;
        public static final int touch0005 = 2130837867;
        public static final int touch0006 = 2130837868;
        public static final int touch0007 = 2130837869;
        public static final int touch0008 = 2130837870;

        static {
            ic_launcher_fantasy = 2130837807;
            ledo_fantasy_gamelaunch = 2130837820;
        }
    }

    public static final class id {
        public static final int action_container = 2131427583;
        public static final int action_divider = 2131427594;
        public static final int action_image = 2131427584;
        public static final int action_text = 2131427585;
        public static final int actions = 2131427595;
        public static final int async = 2131427343;
        public static final int blocking = 2131427344;
        public static final int btnskip = 2131427632;
        public static final int chronometer = 2131427593;
        public static final int forever = 2131427345;
        public static final int icon = 2131427480;
        public static final int icon_group = 2131427596;
        public static final int image;
        public static final int imageView;
        public static final int info = 2131427589;
        public static final int italic = 2131427346;
        public static final int ledowebView;
        public static final int ledowebviewBack;
        public static final int ledowebviewForward;
        public static final int ledowebviewReload;
        public static final int ledowebviewfinish;
        public static final int line1 = 2131427328;
        public static final int line3 = 2131427329;
        public static final int linearLayout1 = 2131427619;
        public static final int linearLayout2 = 2131427620;
        public static final int linearLayout3 = 2131427623;
        public static final int linearLayout4 = 2131427626;
        public static final int normal = 2131427347;
        public static final int notification_background = 2131427591;
        public static final int notification_main_column = 2131427587;
        public static final int notification_main_column_container = 2131427586;
        public static final int relativeLayout2 = 2131427628;
        public static final int right_icon = 2131427590;
        public static final int right_side = 2131427588;
        public static final int tag_transition_group = 2131427330;
        public static final int text = 2131427331;
        public static final int text2 = 2131427332;
        public static final int textViewCurVer;
        public static final int textViewCurVerLabel = 2131427621;
        public static final int textViewInfo;
        public static final int textViewNewVer;
        public static final int textViewNewVerLabel = 2131427624;
        public static final int textViewPercent;
        public static final int time = 2131427592;
        public static final int title = 2131427333;
        public static final int videoContainer;

        static {
            ledowebView = 2131427577;
            ledowebviewfinish = 2131427578;
            ledowebviewReload = 2131427579;
            ledowebviewBack = 2131427580;
            ledowebviewForward = 2131427581;
            image = 2131427477;
            imageView = 2131427629;
            textViewCurVer = 2131427622;
            textViewNewVer = 2131427625;
            textViewInfo = 2131427627;
            textViewPercent = 2131427630;
            videoContainer = 2131427631;
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131492864;
    }

    public static final class layout {
        public static final int activity_main = 2130903080;
        public static final int ledo_webview;
        public static final int notification_action = 2130903104;
        public static final int notification_action_tombstone = 2130903105;
        public static final int notification_template_custom_big = 2130903106;
        public static final int notification_template_icon_group = 2130903107;
        public static final int notification_template_part_chronometer = 2130903108;
        public static final int notification_template_part_time = 2130903109;
        public static final int updateengine;

        static {
            ledo_webview = 2130903097;
            updateengine = 2130903123;
        }
    }

    public static final class menu {
        public static final int main;

        static {
            main = 2131623936;
        }
    }

    public static final class string {
        public static final int _data_data_ = 2131099937;
        public static final int apkName;
        public static final int channel_id;
        public static final int channel_id_tiger;
        public static final int copyfinishtip = 2131099885;
        public static final int copytip = 2131099884;
        public static final int crash_log_url = 2131099931;
        public static final int currentres = 2131099889;
        public static final int exitno;
        public static final int exittip;
        public static final int exityes;
        public static final int firstpage;
        public static final int flurryid;
        public static final int gameso_name;
        public static final int gameso_private_path;
        public static final int gameso_res_path;
        public static final int keyDataAppId = 2131099948;
        public static final int keyDataAppKey = 2131099949;
        public static final int lastpage;
        public static final int latestres = 2131099890;
        public static final int ld_subplat;
        public static final int ledo_fantasy_app_name;
        public static final int ledo_fantasy_original_packname;
        public static final int ledo_fantasy_splash_time = 2131099883;
        public static final int ledo_fantasy_splash_time1;
        public static final int ledo_fantasy_splash_time2 = 2131099944;
        public static final int local_apkName;
        public static final int noExternalWaritePermission;
        public static final int no_space_tip;
        public static final int platform_suffix;
        public static final int push_app_key = 2131099939;
        public static final int status_bar_notification_info_overflow = 2131099648;
        public static final int strinfo_big_update_tip;
        public static final int strinfo_big_update_tip_1;
        public static final int strinfo_day = 2131099902;
        public static final int strinfo_detail_hour = 2131099906;
        public static final int strinfo_detail_minute = 2131099907;
        public static final int strinfo_download_fail;
        public static final int strinfo_download_fail_tip;
        public static final int strinfo_download_finish_tip;
        public static final int strinfo_download_finish_tip2;
        public static final int strinfo_downloading_tip;
        public static final int strinfo_exit;
        public static final int strinfo_game_name;
        public static final int strinfo_go_on;
        public static final int strinfo_hour = 2131099904;
        public static final int strinfo_minute = 2131099905;
        public static final int strinfo_month = 2131099901;
        public static final int strinfo_net_connect_retry_tip;
        public static final int strinfo_res_error;
        public static final int strinfo_res_error_verify;
        public static final int strinfo_retry;
        public static final int strinfo_software_update;
        public static final int strinfo_start_download = 2131099908;
        public static final int strinfo_sure;
        public static final int strinfo_tian = 2131099903;
        public static final int strinfo_too_large_size_1;
        public static final int strinfo_update;
        public static final int strinfo_update_fail_tip;
        public static final int strinfo_update_immediate;
        public static final int strinfo_update_retry_tip;
        public static final int strinfo_updating_tip;
        public static final int strinfo_year = 2131099900;
        public static final int update_default_select_url;
        public static final int update_log_url = 2131099929;
        public static final int update_need_select;
        public static final int update_url;
        public static final int updatetips = 2131099891;
        public static final int verfile_name;
        public static final int webviewexit = 2131099940;

        static {
            apkName = 2131099894;
            local_apkName = 2131099895;
            channel_id = 2131099896;
            channel_id_tiger = 2131099897;
            update_default_select_url = 2131099898;
            update_need_select = 2131099899;
            update_url = 2131099892;
            verfile_name = 2131099893;
            strinfo_too_large_size_1 = 2131099919;
            strinfo_update = 2131099923;
            strinfo_update_immediate = 2131099922;
            strinfo_software_update = 2131099921;
            strinfo_go_on = 2131099920;
            strinfo_big_update_tip_1 = 2131099918;
            strinfo_big_update_tip = 2131099917;
            strinfo_exit = 2131099916;
            strinfo_retry = 2131099915;
            strinfo_sure = 2131099925;
            strinfo_download_fail_tip = 2131099911;
            strinfo_update_retry_tip = 2131099914;
            strinfo_downloading_tip = 2131099912;
            strinfo_update_fail_tip = 2131099913;
            strinfo_net_connect_retry_tip = 2131099927;
            strinfo_download_fail = 2131099926;
            strinfo_download_finish_tip = 2131099910;
            strinfo_download_finish_tip2 = 2131099924;
            strinfo_game_name = 2131099909;
            strinfo_res_error_verify = 2131099933;
            strinfo_res_error = 2131099932;
            strinfo_updating_tip = 2131099928;
            no_space_tip = 2131099930;
            gameso_name = 2131099934;
            gameso_res_path = 2131099935;
            gameso_private_path = 2131099936;
            firstpage = 2131099941;
            lastpage = 2131099942;
            ledo_fantasy_app_name = 2131099882;
            ledo_fantasy_splash_time1 = 2131099943;
            flurryid = 2131099938;
            platform_suffix = 2131099946;
            ld_subplat = 2131099947;
            noExternalWaritePermission = 2131099945;
            ledo_fantasy_original_packname = 2131099950;
            exittip = 2131099886;
            exityes = 2131099887;
            exitno = 2131099888;
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131362179;
        public static final int AppTheme = 2131362180;
        public static final int TextAppearance_Compat_Notification = 2131361792;
        public static final int TextAppearance_Compat_Notification_Info = 2131361793;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131361798;
        public static final int TextAppearance_Compat_Notification_Time = 2131361794;
        public static final int TextAppearance_Compat_Notification_Title = 2131361795;
        public static final int Widget_Compat_NotificationActionContainer = 2131361796;
        public static final int Widget_Compat_NotificationActionText = 2131361797;
        public static final int ledo_fantasy_startup = 2131362178;
        public static final int noAni = 2131362182;
        public static final int noAniTheme = 2131362181;
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderPackage, R.attr.fontProviderQuery, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, R.attr.fontStyle, R.attr.font, R.attr.fontWeight};
    }

    public static final class xml {
        public static final int filepaths = 2131034112;
        public static final int network_security_config = 2131034113;
    }
}
