package com.meldatia.app.iplaypro;

public final class R {

    public static final class anim {
        public static final int fadein = 2130968576;
        public static final int fadeout = 2130968577;
    }

    public static final class array {
        public static final int delay_time_texts = 2131492887;
        public static final int delay_time_values = 2131492888;
        public static final int end_action_texts = 2131492867;
        public static final int end_action_values = 2131492868;
        public static final int font_size_texts = 2131492879;
        public static final int font_size_values = 2131492880;
        public static final int mode_texts = 2131492885;
        public static final int mode_values = 2131492886;
        public static final int photo_pad_perc_texts = 2131492869;
        public static final int photo_pad_perc_values = 2131492870;
        public static final int safe_search_texts = 2131492889;
        public static final int safe_search_values = 2131492890;
        public static final int search_engine_texts = 2131492865;
        public static final int search_engine_values = 2131492866;
        public static final int slide_time_texts = 2131492877;
        public static final int slide_time_values = 2131492878;
        public static final int subtitle_color_texts = 2131492883;
        public static final int subtitle_color_values = 2131492884;
        public static final int subtitle_shift_texts = 2131492881;
        public static final int subtitle_shift_values = 2131492882;
        public static final int video_pad_perc_texts = 2131492871;
        public static final int video_pad_perc_values = 2131492872;
        public static final int web_pad_perc_texts = 2131492873;
        public static final int web_pad_perc_values = 2131492874;
        public static final int web_sync_delay_texts = 2131492875;
        public static final int web_sync_delay_values = 2131492876;
        public static final int xwalk_resources_list = 2131492864;
    }

    public static final class attr {
        public static final int buttonColor = 2130771970;
        public static final int buttonRaised = 2130771971;
        public static final int leading = 2130771972;
        public static final int select_dialog_multichoice = 2130771968;
        public static final int select_dialog_singlechoice = 2130771969;
    }

    public static final class color {
        public static final int black_overlay = 2131230728;
        public static final int color_picker_background_color = 2131230721;
        public static final int color_picker_border_color = 2131230720;
        public static final int daidalos_active_file = 2131230726;
        public static final int daidalos_backgroud = 2131230725;
        public static final int daidalos_gray = 2131230724;
        public static final int daidalos_inactive_file = 2131230727;
        public static final int dropdown_dark_divider_color = 2131230723;
        public static final int dropdown_divider_color = 2131230722;
        public static final int label_text = 2131230734;
        public static final int mb_tab_active = 2131230732;
        public static final int mb_tab_inactive = 2131230733;
        public static final int start_menu_bkg = 2131230731;
        public static final int start_menu_text = 2131230730;
        public static final int toolbar = 2131230729;
    }

    public static final class dimen {
        public static final int color_button_height = 2131296258;
        public static final int color_picker_gradient_margin = 2131296257;
        public static final int config_min_scaling_span = 2131296261;
        public static final int dropdown_item_divider_height = 2131296260;
        public static final int dropdown_item_height = 2131296259;
        public static final int keyboard_accessory_chip_height = 2131296262;
        public static final int keyboard_accessory_half_padding = 2131296263;
        public static final int keyboard_accessory_height = 2131296264;
        public static final int keyboard_accessory_padding = 2131296265;
        public static final int keyboard_accessory_text_size = 2131296266;
        public static final int link_preview_overlay_radius = 2131296256;
    }

    public static final class drawable {
        public static final int add = 2130837504;
        public static final int autofill_chip_inset = 2130837505;
        public static final int bkg = 2130837506;
        public static final int bubble = 2130837507;
        public static final int bubble_arrow_up = 2130837508;
        public static final int button_borderless_compat = 2130837509;
        public static final int button_compat = 2130837510;
        public static final int button_compat_shape = 2130837511;
        public static final int color_button_background = 2130837512;
        public static final int color_picker_advanced_select_handle = 2130837513;
        public static final int color_picker_border = 2130837514;
        public static final int document = 2130837515;
        public static final int document_gray = 2130837516;
        public static final int down = 2130837517;
        public static final int dropdown_label_color = 2130837518;
        public static final int dropdown_popup_background = 2130837519;
        public static final int dropdown_popup_background_down = 2130837520;
        public static final int dropdown_popup_background_up = 2130837521;
        public static final int folder = 2130837522;
        public static final int ic_bookmark = 2130837523;
        public static final int ic_folder_open = 2130837524;
        public static final int ic_help = 2130837525;
        public static final int ic_launcher = 2130837526;
        public static final int ic_menu = 2130837527;
        public static final int ic_menu_share_holo_light = 2130837528;
        public static final int ic_next = 2130837529;
        public static final int ic_play = 2130837530;
        public static final int ic_prev = 2130837531;
        public static final int ic_refresh = 2130837532;
        public static final int ic_screen_lock_rotation = 2130837533;
        public static final int ic_search = 2130837534;
        public static final int ic_settings = 2130837535;
        public static final int ic_stop = 2130837536;
        public static final int ic_stretch = 2130837537;
        public static final int ic_stretch_crop = 2130837538;
        public static final int ic_stretch_none = 2130837539;
        public static final int ic_stretch_zoom = 2130837540;
        public static final int ic_subtitles = 2130837541;
        public static final int ic_timer = 2130837542;
        public static final int ic_type_2d = 2130837543;
        public static final int ic_type_hbs = 2130837544;
        public static final int ic_type_hbs_half = 2130837545;
        public static final int ic_type_sbs = 2130837546;
        public static final int ic_type_sbs_2d = 2130837547;
        public static final int ic_type_sbs_half = 2130837548;
        public static final int ic_type_sbs_off = 2130837549;
        public static final int ic_type_sbs_on = 2130837550;
        public static final int ic_warning = 2130837551;
        public static final int loading = 2130837552;
        public static final int mb_help = 2130837553;
        public static final int mb_home = 2130837554;
        public static final int mb_photo = 2130837555;
        public static final int mb_settings = 2130837556;
        public static final int mb_tab_active = 2130837557;
        public static final int mb_tab_inactive = 2130837558;
        public static final int mb_video = 2130837559;
        public static final int mb_web = 2130837560;
        public static final int no = 2130837561;
        public static final int ondemand_overlay = 2130837562;
        public static final int pause = 2130837563;
        public static final int play = 2130837564;
        public static final int tick = 2130837565;
        public static final int toast_bkg = 2130837566;
        public static final int verify_checkmark = 2130837567;
        public static final int youtube_logo = 2130837568;
        public static final int zoom_help = 2130837569;
    }

    public static final class id {
        public static final int ampm = 2131361846;
        public static final int anchorView = 2131361871;
        public static final int arrow_image = 2131361868;
        public static final int autofill_keyboard_accessory_item_label = 2131361794;
        public static final int autofill_keyboard_accessory_item_sublabel = 2131361795;
        public static final int btnBackward = 2131361892;
        public static final int btnBookmarks = 2131361895;
        public static final int btnForward = 2131361894;
        public static final int btnLockRotation = 2131361861;
        public static final int btnMode = 2131361896;
        public static final int btnPick = 2131361857;
        public static final int btnPlayPause = 2131361877;
        public static final int btnRefresh = 2131361893;
        public static final int btnSlideShow = 2131361858;
        public static final int btnStretch = 2131361859;
        public static final int btnType = 2131361860;
        public static final int buttonAdd = 2131361812;
        public static final int buttonOk = 2131361813;
        public static final int color_button_swatch = 2131361897;
        public static final int color_picker_advanced = 2131361800;
        public static final int color_picker_simple = 2131361801;
        public static final int date_picker = 2131361816;
        public static final int date_time_suggestion = 2131361818;
        public static final int date_time_suggestion_label = 2131361820;
        public static final int date_time_suggestion_value = 2131361819;
        public static final int dividerLine = 2131361851;
        public static final int download_service_notification = 2131361792;
        public static final int dropdown_icon = 2131361824;
        public static final int dropdown_label = 2131361822;
        public static final int dropdown_label_wrapper = 2131361821;
        public static final int dropdown_popup_window = 2131361793;
        public static final int dropdown_sublabel = 2131361823;
        public static final int dummy = 2131361882;
        public static final int gradient = 2131361798;
        public static final int gradient_border = 2131361797;
        public static final int gridButtons = 2131361878;
        public static final int gridMenu = 2131361828;
        public static final int hour = 2131361840;
        public static final int icon = 2131361881;
        public static final int icon_view = 2131361866;
        public static final int imageViewIcon = 2131361814;
        public static final int imgIcon = 2131361890;
        public static final int imgMenuRow = 2131361854;
        public static final int imgRate = 2131361830;
        public static final int imgShare = 2131361832;
        public static final int imgShowToolbar = 2131361888;
        public static final int imgViewLeft = 2131361886;
        public static final int imgViewRight = 2131361887;
        public static final int imgZoomHelp = 2131361852;
        public static final int layoutAbout = 2131361829;
        public static final int layoutControls = 2131361856;
        public static final int layoutMain = 2131361847;
        public static final int layoutMenuRow = 2131361853;
        public static final int layoutPhotos = 2131361848;
        public static final int layoutStart = 2131361825;
        public static final int layoutSubtitle = 2131361873;
        public static final int layoutToolbar = 2131361889;
        public static final int layoutToolbarRow = 2131361880;
        public static final int layoutVideos = 2131361872;
        public static final int layoutViewLeft = 2131361884;
        public static final int layoutWeb = 2131361883;
        public static final int linearLayoutButtons = 2131361811;
        public static final int linearLayoutFiles = 2131361810;
        public static final int main_text = 2131361869;
        public static final int mbImgHelp = 2131361837;
        public static final int mbImgSettings = 2131361838;
        public static final int mbLayout = 2131361834;
        public static final int mbLayoutTabs = 2131361836;
        public static final int mbLayoutTitle = 2131361835;
        public static final int mbLayoutToolbar = 2131361839;
        public static final int menuBar = 2131361826;
        public static final int milli = 2131361845;
        public static final int minute = 2131361841;
        public static final int more_colors_button = 2131361803;
        public static final int more_colors_button_border = 2131361802;
        public static final int photoLeft = 2131361849;
        public static final int photoRight = 2131361850;
        public static final int pickers = 2131361862;
        public static final int position_in_year = 2131361863;
        public static final int rootLayout = 2131361807;
        public static final int scrollView1 = 2131361809;
        public static final int second = 2131361843;
        public static final int second_colon = 2131361842;
        public static final int second_dot = 2131361844;
        public static final int seek_bar = 2131361799;
        public static final int select_action_menu_copy = 2131361899;
        public static final int select_action_menu_cut = 2131361898;
        public static final int select_action_menu_paste = 2131361900;
        public static final int select_action_menu_select_all = 2131361902;
        public static final int select_action_menu_share = 2131361901;
        public static final int select_action_menu_text_processing_menus = 2131361903;
        public static final int select_action_menu_web_search = 2131361904;
        public static final int selected_color_view = 2131361806;
        public static final int selected_color_view_border = 2131361805;
        public static final int spacer = 2131361879;
        public static final int sub_text = 2131361870;
        public static final int text = 2131361796;
        public static final int textViewLabel = 2131361815;
        public static final int text_wrapper = 2131361867;
        public static final int time_picker = 2131361817;
        public static final int title = 2131361804;
        public static final int top_view = 2131361865;
        public static final int txtAbout = 2131361831;
        public static final int txtCountDown = 2131361876;
        public static final int txtMenuRow = 2131361855;
        public static final int txtMessage = 2131361827;
        public static final int txtSubtitle = 2131361833;
        public static final int txtSubtitleLeft = 2131361874;
        public static final int txtSubtitleRight = 2131361875;
        public static final int txtTitle = 2131361808;
        public static final int txtUrl = 2131361891;
        public static final int webViewLeft = 2131361885;
        public static final int year = 2131361864;
    }

    public static final class layout {
        public static final int autofill_keyboard_accessory_icon = 2130903040;
        public static final int autofill_keyboard_accessory_item = 2130903041;
        public static final int color_picker_advanced_component = 2130903042;
        public static final int color_picker_dialog_content = 2130903043;
        public static final int color_picker_dialog_title = 2130903044;
        public static final int daidalos_file_chooser = 2130903045;
        public static final int daidalos_file_item = 2130903046;
        public static final int date_time_picker_dialog = 2130903047;
        public static final int date_time_suggestion = 2130903048;
        public static final int dropdown_item = 2130903049;
        public static final int home_activity = 2130903050;
        public static final int home_grid_cell = 2130903051;
        public static final int home_toolbar = 2130903052;
        public static final int menu_bar = 2130903053;
        public static final int multi_field_time_picker_dialog = 2130903054;
        public static final int photo_activity_main = 2130903055;
        public static final int photo_menu_text_row = 2130903056;
        public static final int photo_toolbar = 2130903057;
        public static final int two_field_date_picker = 2130903058;
        public static final int validation_message_bubble = 2130903059;
        public static final int video_activity_main = 2130903060;
        public static final int video_menu_text_row = 2130903061;
        public static final int video_toolbar = 2130903062;
        public static final int video_toolbar_grid_cell = 2130903063;
        public static final int web_activity_main = 2130903064;
        public static final int web_toolbar = 2130903065;
    }

    public static final class menu {
        public static final int select_action_menu = 2131558400;
    }

    public static final class raw {
        public static final int empty = 2131099648;
        public static final int icudtl = 2131099649;
        public static final int launch_screen_api = 2131099650;
        public static final int wifidirect_api = 2131099651;
        public static final int xwalk = 2131099652;
        public static final int xwalk_100_percent = 2131099653;
    }

    public static final class string {
        public static final int accessibility_date_picker_month = 2131165214;
        public static final int accessibility_date_picker_week = 2131165218;
        public static final int accessibility_date_picker_year = 2131165215;
        public static final int accessibility_datetime_picker_date = 2131165232;
        public static final int accessibility_datetime_picker_time = 2131165233;
        public static final int accessibility_time_picker_ampm = 2131165227;
        public static final int accessibility_time_picker_hour = 2131165223;
        public static final int accessibility_time_picker_milli = 2131165226;
        public static final int accessibility_time_picker_minute = 2131165224;
        public static final int accessibility_time_picker_second = 2131165225;
        public static final int actionbar_share = 2131165184;
        public static final int actionbar_textselection_title = 2131165186;
        public static final int actionbar_web_search = 2131165185;
        public static final int app_name = 2131165294;
        public static final int autofill_keyboard_accessory_content_description = 2131165239;
        public static final int autofill_popup_content_description = 2131165237;
        public static final int color_picker_button_black = 2131165211;
        public static final int color_picker_button_blue = 2131165207;
        public static final int color_picker_button_cancel = 2131165203;
        public static final int color_picker_button_cyan = 2131165206;
        public static final int color_picker_button_green = 2131165208;
        public static final int color_picker_button_magenta = 2131165209;
        public static final int color_picker_button_more = 2131165198;
        public static final int color_picker_button_red = 2131165205;
        public static final int color_picker_button_set = 2131165202;
        public static final int color_picker_button_white = 2131165212;
        public static final int color_picker_button_yellow = 2131165210;
        public static final int color_picker_dialog_title = 2131165204;
        public static final int color_picker_hue = 2131165199;
        public static final int color_picker_saturation = 2131165200;
        public static final int color_picker_value = 2131165201;
        public static final int copy_to_clipboard_failure_message = 2131165213;
        public static final int crosswalk_install_title = 2131165265;
        public static final int daidalos_accept = 2131165285;
        public static final int daidalos_app_name = 2131165278;
        public static final int daidalos_cancel = 2131165280;
        public static final int daidalos_confirm_create_file = 2131165291;
        public static final int daidalos_confirm_create_folder = 2131165293;
        public static final int daidalos_confirm_select_file = 2131165290;
        public static final int daidalos_confirm_select_folder = 2131165292;
        public static final int daidalos_create_file = 2131165283;
        public static final int daidalos_create_folder = 2131165284;
        public static final int daidalos_enter_file_name = 2131165286;
        public static final int daidalos_enter_folder_name = 2131165287;
        public static final int daidalos_hello = 2131165277;
        public static final int daidalos_new_file = 2131165282;
        public static final int daidalos_no = 2131165289;
        public static final int daidalos_ok = 2131165281;
        public static final int daidalos_select = 2131165279;
        public static final int daidalos_yes = 2131165288;
        public static final int date_picker_dialog_clear = 2131165236;
        public static final int date_picker_dialog_other_button_label = 2131165234;
        public static final int date_picker_dialog_set = 2131165216;
        public static final int date_picker_dialog_title = 2131165235;
        public static final int date_time_picker_dialog_title = 2131165231;
        public static final int decompression_progress_message = 2131165267;
        public static final int default_search_engine = 2131165301;
        public static final int download_already_exists_toast = 2131165246;
        public static final int download_failed_message = 2131165266;
        public static final int download_failed_toast = 2131165247;
        public static final int download_finished_toast = 2131165248;
        public static final int download_no_permission_toast = 2131165245;
        public static final int download_progress_message = 2131165268;
        public static final int download_start_toast = 2131165244;
        public static final int error_message = 2131165300;
        public static final int google_play_store = 2131165271;
        public static final int http_auth_log_in = 2131165253;
        public static final int http_auth_password = 2131165252;
        public static final int http_auth_title = 2131165250;
        public static final int http_auth_user_name = 2131165251;
        public static final int js_alert_title = 2131165241;
        public static final int js_confirm_title = 2131165242;
        public static final int js_prompt_title = 2131165243;
        public static final int low_memory_error = 2131165196;
        public static final int media_player_error_button = 2131165190;
        public static final int media_player_error_text_invalid_progressive_playback = 2131165188;
        public static final int media_player_error_text_unknown = 2131165189;
        public static final int media_player_error_title = 2131165187;
        public static final int media_player_loading_video = 2131165191;
        public static final int month_picker_dialog_title = 2131165217;
        public static final int opening_file_error = 2131165197;
        public static final int password_generation_popup_content_description = 2131165238;
        public static final int photo_activity_name = 2131165296;
        public static final int profiler_error_toast = 2131165195;
        public static final int profiler_no_storage_toast = 2131165194;
        public static final int profiler_started_toast = 2131165192;
        public static final int profiler_stopped_toast = 2131165193;
        public static final int rate_url = 2131165298;
        public static final int select_store_message = 2131165269;
        public static final int share_url = 2131165299;
        public static final int ssl_alert_title = 2131165249;
        public static final int ssl_error_deny_request = 2131165254;
        public static final int startup_architecture_mismatch_message = 2131165262;
        public static final int startup_architecture_mismatch_title = 2131165261;
        public static final int startup_newer_version_message = 2131165260;
        public static final int startup_newer_version_title = 2131165259;
        public static final int startup_not_found_message = 2131165256;
        public static final int startup_not_found_title = 2131165255;
        public static final int startup_older_version_message = 2131165258;
        public static final int startup_older_version_title = 2131165257;
        public static final int startup_signature_check_error_message = 2131165264;
        public static final int startup_signature_check_error_title = 2131165263;
        public static final int time_picker_dialog_am = 2131165220;
        public static final int time_picker_dialog_hour_minute_separator = 2131165228;
        public static final int time_picker_dialog_minute_second_separator = 2131165229;
        public static final int time_picker_dialog_pm = 2131165221;
        public static final int time_picker_dialog_second_subsecond_separator = 2131165230;
        public static final int time_picker_dialog_title = 2131165222;
        public static final int unsupported_store_message = 2131165270;
        public static final int updating_chrome = 2131165240;
        public static final int video_activity_name = 2131165295;
        public static final int web_activity_name = 2131165297;
        public static final int week_picker_dialog_title = 2131165219;
        public static final int xwalk_cancel = 2131165273;
        public static final int xwalk_close = 2131165275;
        public static final int xwalk_continue = 2131165274;
        public static final int xwalk_get_crosswalk = 2131165272;
        public static final int xwalk_retry = 2131165276;
    }

    public static final class style {
        public static final int ButtonCompat = 2131427335;
        public static final int ButtonCompatBase = 2131427334;
        public static final int ButtonCompatBorderless = 2131427336;
        public static final int ButtonCompatBorderlessOverlay = 2131427333;
        public static final int ButtonCompatOverlay = 2131427332;
        public static final int DropdownPopupWindow = 2131427331;
        public static final int LabelButton = 2131427337;
        public static final int SelectActionMenuShare = 2131427329;
        public static final int SelectActionMenuWebSearch = 2131427330;
        public static final int SelectPopupDialog = 2131427328;
    }

    public static final class styleable {
        public static final int ButtonCompat_buttonColor = 0;
        public static final int ButtonCompat_buttonRaised = 1;
        public static final int TextViewWithLeading_leading = 0;
        public static final int[] ButtonCompat = {com.meldatia.app.iplaypro.R.attr.buttonColor, com.meldatia.app.iplaypro.R.attr.buttonRaised};
        public static final int[] TextViewWithLeading = {com.meldatia.app.iplaypro.R.attr.leading};
    }

    public static final class xml {
        public static final int photo_preferences = 2131034112;
        public static final int video_preferences = 2131034113;
        public static final int video_subtitle_preferences = 2131034114;
        public static final int web_preferences = 2131034115;
    }
}
