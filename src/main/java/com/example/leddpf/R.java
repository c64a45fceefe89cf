package com.example.leddpf;

public final class R {

    public static final class anim {
        public static final int loading = 2130968576;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int aliceblue = 2131165184;
        public static final int antiquewhite = 2131165185;
        public static final int azure = 2131165186;
        public static final int beige = 2131165187;
        public static final int bisque = 2131165188;
        public static final int black = 2131165189;
        public static final int blanchedalmond = 2131165190;
        public static final int burlywood = 2131165191;
        public static final int coral = 2131165192;
        public static final int cornsilk = 2131165193;
        public static final int darkorange = 2131165194;
        public static final int darksalmon = 2131165195;
        public static final int deeppink = 2131165196;
        public static final int esp_actionbar_color = 2131165197;
        public static final int esp_drag_view_background = 2131165198;
        public static final int esp_preference_category_title = 2131165199;
        public static final int esp_qrcode_possible_result_points = 2131165200;
        public static final int esp_qrcode_result_view = 2131165201;
        public static final int esp_qrcode_viewfinder_frame = 2131165202;
        public static final int esp_qrcode_viewfinder_laser = 2131165203;
        public static final int esp_qrcode_viewfinder_mask = 2131165204;
        public static final int esp_scene_background_intersects = 2131165205;
        public static final int esp_scene_background_selected = 2131165206;
        public static final int esp_scene_fragment_background = 2131165207;
        public static final int esp_text_hint_color = 2131165208;
        public static final int floralwhite = 2131165209;
        public static final int fuchsia = 2131165210;
        public static final int gainsboro = 2131165211;
        public static final int ghostwhite = 2131165212;
        public static final int gold = 2131165213;
        public static final int honeydew = 2131165214;
        public static final int hotpink = 2131165215;
        public static final int ivory = 2131165216;
        public static final int khaki = 2131165217;
        public static final int lavender = 2131165218;
        public static final int lavenderblush = 2131165219;
        public static final int lemonchiffon = 2131165220;
        public static final int lightcoral = 2131165221;
        public static final int lightcyan = 2131165222;
        public static final int lightgoldenrodyellow = 2131165223;
        public static final int lightpink = 2131165224;
        public static final int lightsalmon = 2131165225;
        public static final int lightyellow = 2131165226;
        public static final int linen = 2131165227;
        public static final int magenta = 2131165228;
        public static final int mintcream = 2131165229;
        public static final int mistyrose = 2131165230;
        public static final int moccasin = 2131165231;
        public static final int navajowhite = 2131165232;
        public static final int oldlace = 2131165233;
        public static final int orange = 2131165234;
        public static final int orangered = 2131165235;
        public static final int palegoldenrod = 2131165236;
        public static final int papayawhip = 2131165237;
        public static final int peachpuff = 2131165238;
        public static final int pink = 2131165239;
        public static final int plum = 2131165240;
        public static final int red = 2131165241;
        public static final int salmon = 2131165242;
        public static final int sandybrown = 2131165243;
        public static final int seashell = 2131165244;
        public static final int snow = 2131165245;
        public static final int tomato = 2131165246;
        public static final int translucent_background = 2131165247;
        public static final int violet = 2131165248;
        public static final int wheat = 2131165249;
        public static final int white = 2131165250;
        public static final int whitesmoke = 2131165251;
        public static final int yellow = 2131165252;
    }

    public static final class dimen {
        public static final int RoundedAmplitude = 2131230720;
        public static final int btn_height = 2131230721;
        public static final int text_width = 2131230722;
    }

    public static final class drawable {
        public static final int add_dat_icom = 2130837504;
        public static final int bkcolor = 2130837527;
        public static final int detail_icon = 2130837505;
        public static final int esp_button_blue = 2130837506;
        public static final int esp_button_blue_normal = 2130837507;
        public static final int esp_button_blue_pressed = 2130837508;
        public static final int file = 2130837509;
        public static final int folder = 2130837510;
        public static final int i00 = 2130837511;
        public static final int ic_launcher = 2130837512;
        public static final int loading_01 = 2130837513;
        public static final int loading_02 = 2130837514;
        public static final int loading_03 = 2130837515;
        public static final int loading_04 = 2130837516;
        public static final int loading_05 = 2130837517;
        public static final int loading_06 = 2130837518;
        public static final int loading_07 = 2130837519;
        public static final int player_setting_bright_progressbar = 2130837520;
        public static final int setting_bright_seekbar_background = 2130837521;
        public static final int setting_bright_seekbar_progress = 2130837522;
        public static final int setting_two = 2130837523;
        public static final int textview_border = 2130837524;
        public static final int tipspriceshape = 2130837525;
        public static final int wifi = 2130837526;
    }

    public static final class id {
        public static final int Bright = 2131361859;
        public static final int ClearClr = 2131361798;
        public static final int Send = 2131361800;
        public static final int Speed = 2131361856;
        public static final int TextBright = 2131361858;
        public static final int TextSpeed = 2131361855;
        public static final int TextView01 = 2131361809;
        public static final int app_name = 2131361823;
        public static final int appassword = 2131361807;
        public static final int back_next = 2131361799;
        public static final int btEditSculpt = 2131361867;
        public static final int btn_group = 2131361840;
        public static final int checkBox1 = 2131361833;
        public static final int check_ap = 2131361814;
        public static final int check_ssid = 2131361815;
        public static final int check_upgrade = 2131361819;
        public static final int colorPad1 = 2131361794;
        public static final int copy_down = 2131361847;
        public static final int custom = 2131361839;
        public static final int doodleView1 = 2131361793;
        public static final int editText1 = 2131361795;
        public static final int editText2 = 2131361796;
        public static final int editText3 = 2131361797;
        public static final int fdButtonCancel = 2131361829;
        public static final int fdButtonOk = 2131361830;
        public static final int fdEditTextFile = 2131361828;
        public static final int fdLinearLayoutList = 2131361803;
        public static final int fdLinearLayoutList2 = 2131361808;
        public static final int fdLinearLayoutSave = 2131361826;
        public static final int fdrowimage = 2131361831;
        public static final int fdrowtext = 2131361832;
        public static final int height = 2131361864;
        public static final int icon = 2131361822;
        public static final int id_graffiti = 2131361792;
        public static final int ipaddress = 2131361869;
        public static final int lampLayout = 2131361836;
        public static final int layout_restore = 2131361818;
        public static final int layout_upgrade = 2131361813;
        public static final int line_view = 2131361816;
        public static final int listView1 = 2131361837;
        public static final int loading_process_dialog_progressBar = 2131361838;
        public static final int menu_settings = 2131361872;
        public static final int model_ClearClr = 2131361841;
        public static final int model_back_back = 2131361842;
        public static final int model_delete = 2131361843;
        public static final int model_line = 2131361845;
        public static final int model_point = 2131361844;
        public static final int modularization_mul_line = 2131361848;
        public static final int modularization_mul_row = 2131361850;
        public static final int modularization_single_row = 2131361849;
        public static final int moudularization = 2131361846;
        public static final int ok = 2131361821;
        public static final int open = 2131361801;
        public static final int password = 2131361812;
        public static final int path = 2131361825;
        public static final int relativeLayout01 = 2131361824;
        public static final int restore_factory = 2131361820;
        public static final int scrollView1 = 2131361854;
        public static final int seatView = 2131361853;
        public static final int seekBar2 = 2131361857;
        public static final int seekBar3 = 2131361860;
        public static final int selectPicture = 2131361861;
        public static final int setting = 2131361871;
        public static final int slaveid = 2131361868;
        public static final int spinner1 = 2131361805;
        public static final int spinner2 = 2131361866;
        public static final int ssid = 2131361810;
        public static final int textView1 = 2131361862;
        public static final int textView2 = 2131361804;
        public static final int textView3 = 2131361865;
        public static final int textView4 = 2131361806;
        public static final int textView5 = 2131361811;
        public static final int textViewFilename = 2131361827;
        public static final int text_ap = 2131361835;
        public static final int text_ssid = 2131361834;
        public static final int tv_big = 2131361852;
        public static final int tv_small = 2131361851;
        public static final int tv_title = 2131361870;
        public static final int tv_version = 2131361817;
        public static final int width = 2131361863;
        public static final int workspace = 2131361802;
    }

    public static final class layout {
        public static final int activity_doodle = 2130903040;
        public static final int activity_main = 2130903041;
        public static final int ap_ssid = 2130903042;
        public static final int app_item = 2130903043;
        public static final int file_dialog_main = 2130903044;
        public static final int file_dialog_row = 2130903045;
        public static final int lamp_item = 2130903046;
        public static final int lamps_list = 2130903047;
        public static final int loading_process_dialog_anim = 2130903048;
        public static final int model_doodle = 2130903049;
        public static final int scale = 2130903050;
        public static final int setting = 2130903051;
        public static final int slave_row = 2130903052;
        public static final int title_bar_lamps = 2130903053;
    }

    public static final class menu {
        public static final int activity_main_upf = 2131296256;
    }

    public static final class string {
        public static final int addDatFile = 2131099648;
        public static final int app_name = 2131099649;
        public static final int bright = 2131099650;
        public static final int cancel = 2131099651;
        public static final int cant_read_folder = 2131099652;
        public static final int clear = 2131099653;
        public static final int copyDown = 2131099654;
        public static final int copyLeft = 2131099655;
        public static final int copyRight = 2131099656;
        public static final int copyUp = 2131099657;
        public static final int create = 2131099658;
        public static final int customSculpt = 2131099659;
        public static final int delete = 2131099660;
        public static final int deleteDat = 2131099661;
        public static final int deleteFile = 2131099662;
        public static final int dir = 2131099663;
        public static final int doodle = 2131099664;
        public static final int editSculpt = 2131099665;
        public static final int file_name = 2131099666;
        public static final int font_size = 2131099667;
        public static final int height = 2131099668;
        public static final int leftBottomHorizontal = 2131099669;
        public static final int leftBottomHorizontalSnake = 2131099670;
        public static final int leftBottomVertical = 2131099671;
        public static final int leftBottomVerticalSnake = 2131099672;
        public static final int leftTopHorizontal = 2131099673;
        public static final int leftTopHorizontalSnake = 2131099674;
        public static final int leftTopVertical = 2131099675;
        public static final int leftTopVerticalSnake = 2131099676;
        public static final int line = 2131099677;
        public static final int menu_device = 2131099678;
        public static final int menu_dhcpinfo = 2131099679;
        public static final int menu_settings = 2131099680;
        public static final int menu_wifiinfo = 2131099681;
        public static final int menu_wlan = 2131099682;
        public static final int modeled = 2131099683;
        public static final int name = 2131099684;
        public static final int name_of_controller = 2131099685;
        public static final int nnew = 2131099686;
        public static final int no_data = 2131099687;
        public static final int notLamp = 2131099688;
        public static final int not_select = 2131099689;
        public static final int ok = 2131099690;
        public static final int open = 2131099691;
        public static final int password = 2131099692;
        public static final int pleaseInput = 2131099693;
        public static final int point = 2131099694;
        public static final int pressAgainToExit = 2131099695;
        public static final int restoreSettings = 2131099696;
        public static final int rgb_order = 2131099697;
        public static final int router = 2131099698;
        public static final int save = 2131099699;
        public static final int sculpt = 2131099700;
        public static final int searchAgain = 2131099701;
        public static final int select = 2131099702;
        public static final int select_ap = 2131099703;
        public static final int select_dat_file_icon = 2131099704;
        public static final int select_ssid = 2131099705;
        public static final int send = 2131099706;
        public static final int sendEnd = 2131099707;
        public static final int sendFail = 2131099708;
        public static final int sendSuccess = 2131099709;
        public static final int sendText = 2131099710;
        public static final int send_dat_file = 2131099711;
        public static final int single_file_play = 2131099712;
        public static final int speed = 2131099713;
        public static final int startY = 2131099714;
        public static final int text = 2131099715;
        public static final int undo = 2131099716;
        public static final int updateFirmware = 2131099717;
        public static final int version = 2131099718;
        public static final int width = 2131099719;
        public static final int wlan_ap = 2131099720;
    }

    public static final class style {
        public static final int AppTheme = 2131034112;
        public static final int CustomWindowTitleBackground = 2131034113;
        public static final int test = 2131034114;
    }
}
