package jp.valdefen.tennis;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int progress_dialog_anim = 2130771993;
        public static int purchaseactivity_close_enter = 2130771994;
        public static int purchaseactivity_close_exit = 2130771995;
        public static int purchaseactivity_open_enter = 2130771996;
        public static int purchaseactivity_open_exit = 2130771997;

        private anim() {
        }
    }

    public static final class array {
        public static int OptionsMenuLabels = 2130903040;

        private array() {
        }
    }

    public static final class drawable {
        public static int app_icon = 2131230858;
        public static int app_icon_background = 2131230859;
        public static int app_icon_foreground = 2131230860;
        public static int ic_notification0 = 2131230985;
        public static int ic_notification_large = 2131230986;

        private drawable() {
        }
    }

    public static final class id {
        public static int BaseLayout = 2131361793;
        public static int UnityLayout = 2131361799;
        public static int img = 2131362000;
        public static int linearLayout1 = 2131362010;
        public static int message = 2131362015;
        public static int notification_row = 2131362032;
        public static int progressBar1 = 2131362043;
        public static int progressDialogAnimationImage = 2131362044;
        public static int progressDialogMessage = 2131362045;
        public static int purchased_item_name = 2131362048;
        public static int purchased_order_id = 2131362049;
        public static int purchased_state = 2131362050;
        public static int purchased_time = 2131362051;
        public static int root = 2131362061;
        public static int rootProgressDialog = 2131362062;
        public static int textView1 = 2131362116;
        public static int text_purchase_status = 2131362117;
        public static int time = 2131362119;
        public static int title = 2131362120;

        private id() {
        }
    }

    public static final class layout {
        public static int custom_determinate_progress_dialog = 2131558453;
        public static int custom_progress_dialog = 2131558455;
        public static int main = 2131558458;
        public static int notification_type1 = 2131558483;
        public static int notification_type2 = 2131558484;
        public static int notification_type3 = 2131558485;
        public static int notification_type4 = 2131558486;
        public static int notification_type5 = 2131558487;
        public static int purchased_history_row = 2131558488;

        private layout() {
        }
    }

    public static final class string {
        public static int acl = 2131820571;
        public static int app_id = 2131820629;
        public static int app_name = 2131820630;
        public static int area_name = 2131820664;
        public static int back = 2131820665;
        public static int back_to_previous = 2131820666;
        public static int button_to_goback_to_main = 2131820667;
        public static int button_to_stay = 2131820668;
        public static int cancel = 2131820676;
        public static int cannot_access_location = 2131820677;
        public static int cannot_access_location2 = 2131820678;
        public static int cannot_access_location3 = 2131820679;
        public static int cannot_access_location4 = 2131820680;
        public static int cannot_get_location = 2131820681;
        public static int cannot_get_location2 = 2131820682;
        public static int cannot_get_location3 = 2131820683;
        public static int check_in = 2131820684;
        public static int check_in_at_pin = 2131820685;
        public static int checkin_error_message = 2131820686;
        public static int checkin_error_title = 2131820687;
        public static int close = 2131820688;
        public static int com_crashlytics_android_build_id = 2131820689;
        public static int confirm = 2131820708;
        public static int confirm_to_main = 2131820709;
        public static int confirm_to_main_for_upload = 2131820710;
        public static int copy_to_clipboard = 2131820711;
        public static int create = 2131820713;
        public static int create_short_cut = 2131820714;
        public static int default_web_client_id = 2131820717;
        public static int description = 2131820718;
        public static int dialog_button_cancel = 2131820719;
        public static int dialog_button_close = 2131820720;
        public static int dialog_button_copy = 2131820721;
        public static int dialog_button_ok = 2131820722;
        public static int dialog_button_quit = 2131820723;
        public static int dialog_button_terms_conditions_check_contract = 2131820724;
        public static int dialog_button_terms_conditions_continue = 2131820725;
        public static int dialog_button_terms_conditions_exec = 2131820726;
        public static int dialog_message_location_retry = 2131820727;
        public static int dialog_message_production_warning = 2131820728;
        public static int dialog_message_quit = 2131820729;
        public static int dialog_message_terms_conditions = 2131820730;
        public static int dialog_message_terms_conditions2 = 2131820731;
        public static int dialog_message_terms_recovery = 2131820732;
        public static int dialog_message_terms_recovery2 = 2131820733;
        public static int dialog_message_unsupport_billing = 2131820734;
        public static int dialog_title_location_retry = 2131820735;
        public static int dialog_title_quit = 2131820736;
        public static int dialog_title_quit_fullname = 2131820737;
        public static int dialog_title_terms_conditions = 2131820738;
        public static int dialog_title_terms_recovery = 2131820739;
        public static int dialog_title_warning = 2131820740;
        public static int done = 2131820741;
        public static int emulator_is_not_allowed = 2131820743;
        public static int error = 2131820744;
        public static int error_asset_hinttext_3g = 2131820745;
        public static int error_asset_hinttext_wifi = 2131820746;
        public static int error_code = 2131820747;
        public static int firebase_database_url = 2131820764;
        public static int game_view_content_description = 2131820767;
        public static int gcm_defaultSenderId = 2131820772;
        public static int google_api_key = 2131820774;
        public static int google_app_id = 2131820775;
        public static int google_crash_reporting_api_key = 2131820776;
        public static int google_storage_bucket = 2131820777;
        public static int inquiry_body_template = 2131820778;
        public static int inquiry_mailto = 2131820779;
        public static int invite_complete = 2131820780;
        public static int invite_description = 2131820781;
        public static int invite_input_description = 2131820782;
        public static int invite_input_error = 2131820783;
        public static int invite_input_error_already = 2131820784;
        public static int invite_input_submit = 2131820785;
        public static int invite_mail_body = 2131820786;
        public static int invite_mail_button = 2131820787;
        public static int invite_mail_title = 2131820788;
        public static int invite_owner_complete = 2131820789;
        public static int invite_progress_message = 2131820790;
        public static int invite_title = 2131820791;
        public static int item_name_adsremover = 2131820792;
        public static int item_name_jewel125 = 2131820793;
        public static int item_name_jewel125_2 = 2131820794;
        public static int item_name_jewel125_3 = 2131820795;
        public static int item_name_jewel129_4 = 2131820796;
        public static int item_name_jewel20_4 = 2131820797;
        public static int item_name_jewel25 = 2131820798;
        public static int item_name_jewel250 = 2131820799;
        public static int item_name_jewel250_2 = 2131820800;
        public static int item_name_jewel255_3 = 2131820801;
        public static int item_name_jewel255_4 = 2131820802;
        public static int item_name_jewel25_2 = 2131820803;
        public static int item_name_jewel25_3 = 2131820804;
        public static int item_name_jewel360 = 2131820805;
        public static int item_name_jewel360_2 = 2131820806;
        public static int item_name_jewel375_2 = 2131820807;
        public static int item_name_jewel375_3 = 2131820808;
        public static int item_name_jewel377_4 = 2131820809;
        public static int item_name_jewel5 = 2131820810;
        public static int item_name_jewel50 = 2131820811;
        public static int item_name_jewel50_2 = 2131820812;
        public static int item_name_jewel50_3 = 2131820813;
        public static int item_name_jewel51_4 = 2131820814;
        public static int item_name_jewel5_2 = 2131820815;
        public static int item_name_jewel5_3 = 2131820816;
        public static int item_name_jewel660 = 2131820817;
        public static int item_name_jewel660_2 = 2131820818;
        public static int item_name_jewel670_3 = 2131820819;
        public static int item_name_jewel670_4 = 2131820820;
        public static int item_name_pack1 = 2131820821;
        public static int item_name_pack10 = 2131820822;
        public static int item_name_pack11 = 2131820823;
        public static int item_name_pack12 = 2131820824;
        public static int item_name_pack13 = 2131820825;
        public static int item_name_pack14 = 2131820826;
        public static int item_name_pack15 = 2131820827;
        public static int item_name_pack2 = 2131820828;
        public static int item_name_pack3 = 2131820829;
        public static int item_name_pack4 = 2131820830;
        public static int item_name_pack5 = 2131820831;
        public static int item_name_pack6 = 2131820832;
        public static int item_name_pack7 = 2131820833;
        public static int item_name_pack8 = 2131820834;
        public static int item_name_pack9 = 2131820835;
        public static int keep_on = 2131820837;
        public static int loading = 2131820838;
        public static int loading_error = 2131820839;
        public static int location_confirm = 2131820840;
        public static int location_continue = 2131820841;
        public static int location_error_more = 2131820842;
        public static int location_error_title = 2131820843;
        public static int location_settings = 2131820844;
        public static int menu_gototop = 2131820845;
        public static int menu_inquiry = 2131820846;
        public static int menu_map = 2131820847;
        public static int menu_purchased_history = 2131820848;
        public static int menu_quit_app = 2131820849;
        public static int menu_reload = 2131820850;
        public static int menu_select_copy_text = 2131820851;
        public static int menu_show_html_source = 2131820852;
        public static int message_to_register_location = 2131820853;
        public static int message_to_set_on_wifi = 2131820854;
        public static int metapsLabelAppFree = 2131820855;
        public static int metapsLabelGoMarket = 2131820856;
        public static int metapsLabelInstalled = 2131820857;
        public static int metapsLabelOptionConfirm = 2131820858;
        public static int metapsLabelOptionFinish = 2131820859;
        public static int metapsLabelRealCurrency = 2131820860;
        public static int mock_location_not_allowed = 2131820861;
        public static int network_error = 2131820865;
        public static int network_error_occurred = 2131820866;
        public static int network_purchase_delay = 2131820867;
        public static int network_purchase_error = 2131820868;
        public static int next = 2131820869;
        public static int no = 2131820870;
        public static int not_show_again_text = 2131820871;
        public static int notification_already_deposited = 2131820872;
        public static int notification_channel_id = 2131820873;
        public static int notification_promotion_message = 2131820874;
        public static int notification_promotion_title = 2131820875;
        public static int notification_purchase_already_cancelled = 2131820876;
        public static int notification_purchase_arrival = 2131820877;
        public static int notification_purchase_item = 2131820878;
        public static int notification_purchase_item_default = 2131820879;
        public static int notification_purchase_title = 2131820880;
        public static int notification_title = 2131820881;
        public static int ok = 2131820889;
        public static int payment_cancel_message = 2131820890;
        public static int payment_cancel_title = 2131820891;
        public static int payment_check_inventory_error_message = 2131820892;
        public static int payment_check_inventory_error_title = 2131820893;
        public static int payment_checking_inventory = 2131820894;
        public static int payment_failure_message = 2131820895;
        public static int payment_failure_title = 2131820896;
        public static int payment_mailto = 2131820897;
        public static int payment_no_purchased_item_message = 2131820898;
        public static int payment_no_purchased_item_title = 2131820899;
        public static int payment_purchased_item_title = 2131820900;
        public static int payment_server_error_message = 2131820901;
        public static int payment_server_error_title = 2131820902;
        public static int payment_unsupport_billing_message = 2131820903;
        public static int payment_unsupport_billing_title = 2131820904;
        public static int payment_user_cancelled = 2131820905;
        public static int payment_wallet = 2131820906;
        public static int payment_wallet_url = 2131820907;
        public static int please_gps_on = 2131820908;
        public static int please_network_on = 2131820909;
        public static int please_stand_under_the_sky = 2131820910;
        public static int point_tag = 2131820912;
        public static int pref_auto_register = 2131820913;
        public static int pref_auto_register_summary = 2131820914;
        public static int pref_install_date = 2131820915;
        public static int pref_key_apppicker_sorting = 2131820916;
        public static int pref_key_autoregister = 2131820917;
        public static int pref_key_notification = 2131820918;
        public static int pref_location_services = 2131820919;
        public static int pref_location_services_summary = 2131820920;
        public static int pref_notification = 2131820921;
        public static int pref_notification_category = 2131820922;
        public static int pref_notification_summary = 2131820923;
        public static int pref_num_of_launches = 2131820924;
        public static int preferences = 2131820925;
        public static int prefs_cache = 2131820926;
        public static int prefs_cache_delete = 2131820927;
        public static int prefs_create_shortcut_dialog_message = 2131820928;
        public static int prefs_create_shortcut_message = 2131820929;
        public static int prefs_create_shortcut_title = 2131820930;
        public static int prefs_iconcache_delete_complete = 2131820931;
        public static int prefs_iconcache_deleting = 2131820932;
        public static int prefs_imagecache_dialog_message = 2131820933;
        public static int prefs_imagecache_message = 2131820934;
        public static int prefs_imagecache_title = 2131820935;
        public static int prefs_location = 2131820936;
        public static int prefs_misc = 2131820937;
        public static int prefs_sortingapp_message = 2131820938;
        public static int prefs_sortingapp_title = 2131820939;
        public static int project_id = 2131820940;
        public static int promo_tag = 2131820941;
        public static int quit_app = 2131820945;
        public static int regsiter_location_as_guest_error_dialog_message = 2131820947;
        public static int regsiter_location_as_guest_error_dialog_title = 2131820948;
        public static int reload = 2131820952;
        public static int required_both_location_provider = 2131820953;
        public static int reset = 2131820954;
        public static int retry = 2131820955;
        public static int sending_loaction = 2131820965;
        public static int sending_location_auto = 2131820966;
        public static int settings_error = 2131820968;
        public static int settings_error_occurred = 2131820969;
        public static int show = 2131820970;
        public static int show_got_enough_accuracy = 2131820971;
        public static int show_left_time = 2131820972;
        public static int show_location_timer_stop = 2131820973;
        public static int submit_photo = 2131820978;
        public static int system_error_occurred = 2131820979;
        public static int text_message_purchase_status = 2131820980;
        public static int title = 2131820981;
        public static int url_terms = 2131820984;
        public static int user_agent = 2131820985;
        public static int version_error = 2131820986;
        public static int version_error_occurred = 2131820987;
        public static int waiting_for_network = 2131820988;
        public static int waiting_location_info = 2131820989;
        public static int wifi_setting_regex_pattern = 2131820991;
        public static int word_setting_gps1 = 2131820992;
        public static int word_setting_gps2 = 2131820993;
        public static int word_setting_network1 = 2131820994;
        public static int word_setting_network2 = 2131820995;
        public static int word_setting_network3 = 2131820996;
        public static int yes = 2131820997;

        private string() {
        }
    }

    public static final class style {
        public static int Animation_PurchaseActivity = 2131886085;
        public static int AppTheme = 2131886120;
        public static int Dialog = 2131886277;
        public static int ThemeSlideIn = 2131886398;
        public static int Theme_OptOutEdgeToEdge = 2131886399;
        public static int progressMessage = 2131886503;

        private style() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 2132017153;
        public static int network_security_config = 2132017155;

        private xml() {
        }
    }
}
