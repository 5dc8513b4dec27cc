package com.torralio.mjpeg;

public final class R {
    public static final class animator {
        public static final int scale_with_alpha = 0x7f020000;
    }
    public static final class attr {
        public static final int ci_animator = 0x7f03001c;

        public static final int ci_animator_reverse = 0x7f03001d;

        public static final int ci_drawable = 0x7f03001e;

        public static final int ci_drawable_unselected = 0x7f03001f;

        public static final int ci_gravity = 0x7f030020;

        public static final int ci_height = 0x7f030021;

        public static final int ci_margin = 0x7f030022;

        public static final int ci_orientation = 0x7f030023;

        public static final int ci_width = 0x7f030024;

        public static final int civ_border_color = 0x7f030025;

        public static final int civ_border_overlay = 0x7f030026;

        public static final int civ_border_width = 0x7f030027;

        public static final int civ_fill_color = 0x7f030028;

    }
    public static final class color {
        public static final int WiFiConnect = 0x7f040000;

        public static final int aboutblack = 0x7f040001;

        public static final int activity_text = 0x7f040002;

        public static final int background = 0x7f040003;

        public static final int bg_slide = 0x7f040004;

        public static final int bg_title = 0x7f040005;

        public static final int black = 0x7f040006;

        public static final int blue = 0x7f040007;

        public static final int btn_one = 0x7f040008;

        public static final int btn_two = 0x7f040009;

        public static final int c_divid_line = 0x7f04000a;

        public static final int c_red = 0x7f04000b;

        public static final int colorAccent = 0x7f04000c;

        public static final int colorPrimary = 0x7f04000d;

        public static final int colorPrimaryDark = 0x7f04000e;

        public static final int gold = 0x7f04000f;

        public static final int pull_refresh_textview = 0x7f040012;

        public static final int text_1 = 0x7f040013;

        public static final int text_2 = 0x7f040014;

        public static final int text_3 = 0x7f040015;

        public static final int text_4 = 0x7f040016;

        public static final int thirdloginbg = 0x7f040017;

        public static final int top_yanse = 0x7f040018;

        public static final int transparent = 0x7f040019;

        public static final int white = 0x7f04001a;

    }
    public static final class dimen {
        public static final int activity_head_height = 0x7f050000;

        public static final int activity_horizontal_margin = 0x7f050001;

        public static final int activity_margin_left = 0x7f050002;

        public static final int activity_margin_right = 0x7f050003;

        public static final int activity_margin_top = 0x7f050004;

        public static final int activity_vertical_margin = 0x7f050005;

        public static final int common_back_ts = 0x7f050006;

        public static final int common_margin = 0x7f050007;

        public static final int common_margin_10dp = 0x7f050008;

        public static final int common_margin_15dp = 0x7f050009;

        public static final int common_margin_40dp = 0x7f05000a;

        public static final int common_margin_8dp = 0x7f05000b;

        public static final int dialog_btn_fontsize = 0x7f05000c;

        public static final int dialog_content_fontsize = 0x7f05000d;

        public static final int dialog_title_fontsize = 0x7f05000e;

        public static final int dimen_15 = 0x7f05000f;

        public static final int drawable_padding_bit = 0x7f050010;

        public static final int image_margin = 0x7f050011;

        public static final int item_margin_4 = 0x7f050012;

        public static final int item_margin_5 = 0x7f050013;

        public static final int item_margin_8 = 0x7f050014;

        public static final int loading_fontsize = 0x7f050015;

        public static final int text_size_12 = 0x7f050016;

        public static final int text_size_16 = 0x7f050017;

        public static final int text_size_18 = 0x7f050018;

        public static final int text_size_20 = 0x7f050019;

        public static final int text_size_22 = 0x7f05001a;

        public static final int text_size_25 = 0x7f05001b;

        public static final int title_bar_height = 0x7f05001c;

        public static final int ts_11 = 0x7f05001d;

        public static final int ts_12 = 0x7f05001e;

        public static final int ts_13 = 0x7f05001f;

        public static final int ts_14 = 0x7f050020;

        public static final int ts_15 = 0x7f050021;

        public static final int ts_16 = 0x7f050022;

        public static final int ts_17 = 0x7f050023;

        public static final int ts_18 = 0x7f050024;

        public static final int ts_20 = 0x7f050025;

        public static final int ts_22 = 0x7f050026;

        public static final int ts_26 = 0x7f050027;

        public static final int ts_32 = 0x7f050028;

        public static final int ts_40 = 0x7f050029;

        public static final int ts_title = 0x7f05002a;

        public static final int widget_margin = 0x7f05002b;

    }
    public static final class drawable {

        public static final int white_radius = 0x7f060022;

    }
    public static final class id {
        public static final int bottom = 0x7f070029;

        public static final int bt_wrap = 0x7f07002e;

        public static final int center = 0x7f070036;

        public static final int centerView = 0x7f070037;

        public static final int center_horizontal = 0x7f070038;

        public static final int center_vertical = 0x7f070039;

        public static final int clip_horizontal = 0x7f07003b;

        public static final int clip_vertical = 0x7f07003c;

        public static final int common_Left = 0x7f07003d;

        public static final int end = 0x7f070048;

        public static final int fill = 0x7f07004a;

        public static final int fill_horizontal = 0x7f07004b;

        public static final int fill_vertical = 0x7f07004c;

        public static final int frameLayout = 0x7f07004e;

        public static final int hasaudio = 0x7f070052;

        public static final int horizontal = 0x7f070054;

        public static final int left = 0x7f07006a;

        public static final int mjpegViewDefault = 0x7f07007e;

        public static final int myreset = 0x7f07007f;

        public static final int noaudio = 0x7f070081;

        public static final int photo = 0x7f07008a;

        public static final int pic = 0x7f07008b;

        public static final int record_dot = 0x7f07008d;

        public static final int record_time = 0x7f07008e;

        public static final int record_wrap = 0x7f07008f;

        public static final int recorder = 0x7f070090;

        public static final int relativeLayout = 0x7f070092;

        public static final int right = 0x7f070097;

        public static final int start = 0x7f07009d;

        public static final int top = 0x7f0700a1;

        public static final int vertical = 0x7f0700a7;

    }
    public static final class layout {

        public static final int activity_mjpegplay = 0x7f08000c;

    }
    public static final class mipmap {
        public static final int addbt = 0x7f090001;

        public static final int camera_device = 0x7f090005;

        public static final int camera_icon = 0x7f090006;

        public static final int camera_icon_press = 0x7f090007;

        public static final int camera_mdias = 0x7f090008;

        public static final int dot_red = 0x7f090010;

        public static final int ic_launcher = 0x7f090018;

        public static final int icon_has_audio_black = 0x7f090019;

        public static final int icon_has_audio_white = 0x7f09001a;

        public static final int icon_no_audio_black = 0x7f09001b;

        public static final int icon_no_audio_white = 0x7f09001c;

        public static final int icon_rotate_blank = 0x7f09001d;

        public static final int icon_rotate_white = 0x7f09001e;

        public static final int iconapp = 0x7f09001f;

        public static final int iconcamera = 0x7f090020;

        public static final int iconplaypic = 0x7f090021;

        public static final int iconrecord = 0x7f090022;

        public static final int iconreset = 0x7f090023;

        public static final int iconstop = 0x7f090024;

        public static final int intro_bg4_img = 0x7f090025;

        public static final int intro_circle_img = 0x7f090026;

        public static final int medias_image = 0x7f090027;

        public static final int medias_video = 0x7f090028;

        public static final int rotate = 0x7f09002b;

        public static final int video_brightness_bg = 0x7f09002c;

        public static final int video_icon = 0x7f09002d;

        public static final int video_icon_press = 0x7f09002e;

        public static final int video_num_bg = 0x7f09002f;

        public static final int video_num_front = 0x7f090030;

        public static final int video_volumn_bg = 0x7f090031;

    }
    public static final class string {

        public static final int AlarmSettings = 0x7f0a0000;

        public static final int BluetoothPassword = 0x7f0a0001;

        public static final int BluetoothRemarks = 0x7f0a0002;

        public static final int DeviceName = 0x7f0a0005;

        public static final int Feedback = 0x7f0a0006;

        public static final int Humidity = 0x7f0a0008;

        public static final int IconAboutUs = 0x7f0a000a;

        public static final int IconBack = 0x7f0a000b;

        public static final int IconCamera = 0x7f0a000c;

        public static final int IconDelete = 0x7f0a000d;

        public static final int IconDown = 0x7f0a000e;

        public static final int IconDownArr = 0x7f0a000f;

        public static final int IconDownLoad = 0x7f0a0010;

        public static final int IconEdit = 0x7f0a0011;

        public static final int IconFAQ = 0x7f0a0012;

        public static final int IconFeedBack = 0x7f0a0013;

        public static final int IconGuide = 0x7f0a0014;

        public static final int IconHeartW = 0x7f0a0015;

        public static final int IconInfomation = 0x7f0a0016;

        public static final int IconMenu = 0x7f0a0017;

        public static final int IconMft = 0x7f0a0018;

        public static final int IconPic = 0x7f0a0019;

        public static final int IconPuls = 0x7f0a001a;

        public static final int IconRight = 0x7f0a001b;

        public static final int IconSetting = 0x7f0a001c;

        public static final int IconShare = 0x7f0a001d;

        public static final int IconShopping = 0x7f0a001e;

        public static final int IconVideo = 0x7f0a0020;

        public static final int IconWiFi = 0x7f0a0021;

        public static final int Iconselet = 0x7f0a0022;

        public static final int IconseletNo = 0x7f0a0023;

        public static final int Indoor = 0x7f0a0024;

        public static final int IndoorSetting = 0x7f0a0025;

        public static final int InvalidURL = 0x7f0a0026;

        public static final int Language = 0x7f0a0027;

        public static final int SaveSetting = 0x7f0a002a;

        public static final int TemperatureFormat = 0x7f0a0034;

        public static final int USBdialogUSBNotice = 0x7f0a0035;

        public static final int UpdateWarning = 0x7f0a0036;

        public static final int about = 0x7f0a0040;

        public static final int action_settings = 0x7f0a0042;

        public static final int addDevice = 0x7f0a0043;

        public static final int addNotice = 0x7f0a0044;

        public static final int addNoticeAdd = 0x7f0a0045;

        public static final int add_Success = 0x7f0a0046;

        public static final int add_alarm_hint = 0x7f0a0047;

        public static final int add_camera = 0x7f0a0048;

        public static final int alarm_details = 0x7f0a0049;

        public static final int allDevice = 0x7f0a004b;

        public static final int app_name = 0x7f0a004c;

        public static final int audio_toggle = 0x7f0a004d;

        public static final int audio_toggle_ms = 0x7f0a004e;

        public static final int autowifi = 0x7f0a004f;

        public static final int autowifi_des = 0x7f0a0050;

        public static final int browser = 0x7f0a0051;

        public static final int camera = 0x7f0a0055;

        public static final int camera_name = 0x7f0a0056;

        public static final int camera_url = 0x7f0a0057;

        public static final int camera_wifi_password = 0x7f0a0058;

        public static final int camera_wifi_ssid = 0x7f0a0059;

        public static final int cameraequipment = 0x7f0a005a;

        public static final int check_wifi = 0x7f0a005d;

        public static final int choose = 0x7f0a005e;

        public static final int connect_wifi = 0x7f0a0060;

        public static final int data_loading = 0x7f0a0062;

        public static final int default_camera_can_not_delete = 0x7f0a0063;

        public static final int default_camera_name_can_not_modify = 0x7f0a0064;

        public static final int del_photos_msg = 0x7f0a0065;

        public static final int del_videos_msg = 0x7f0a0066;

        public static final int delete = 0x7f0a0067;

        public static final int deviceDetails = 0x7f0a006a;

        public static final int deviceNotCamera = 0x7f0a006c;

        public static final int device_exit = 0x7f0a006d;

        public static final int device_null = 0x7f0a006e;

        public static final int deviceequipment = 0x7f0a006f;

        public static final int devicepwd_null = 0x7f0a0070;

        public static final int dialogUSBNotice = 0x7f0a0071;

        public static final int edit = 0x7f0a0074;

        public static final int edit_camera = 0x7f0a0076;

        public static final int exit_content = 0x7f0a007c;

        public static final int exit_title = 0x7f0a007d;

        public static final int faq = 0x7f0a007e;

        public static final int faq_des = 0x7f0a007f;

        public static final int feedbackSend = 0x7f0a0080;

        public static final int feedback_des = 0x7f0a0081;

        public static final int feedback_empty = 0x7f0a0082;

        public static final int feedback_title = 0x7f0a0083;

        public static final int hello_world = 0x7f0a0085;

        public static final int home = 0x7f0a0087;

        public static final int inside = 0x7f0a0088;

        public static final int mediacontroller_play_pause = 0x7f0a008a;

        public static final int more = 0x7f0a008e;

        public static final int more_about = 0x7f0a008f;

        public static final int more_about_summary = 0x7f0a0090;

        public static final int more_ffmpeg = 0x7f0a0091;

        public static final int more_ffmpeg_des = 0x7f0a0092;

        public static final int more_language = 0x7f0a0093;

        public static final int myDevices = 0x7f0a0094;

        public static final int name_not_empty = 0x7f0a0096;

        public static final int noAlarmNotice = 0x7f0a0098;

        public static final int noDeviceNoAlarm = 0x7f0a0099;

        public static final int no_device = 0x7f0a009b;

        public static final int no_sdcard = 0x7f0a009c;

        public static final int noddeviceNotice = 0x7f0a009d;

        public static final int not_add_device_info = 0x7f0a009f;

        public static final int not_connect = 0x7f0a00a0;

        public static final int not_connect_url = 0x7f0a00a1;

        public static final int not_connect_wifi_camera_errornotice = 0x7f0a00a2;

        public static final int not_wifi = 0x7f0a00a3;

        public static final int operation = 0x7f0a00a5;

        public static final int pull_to_refresh_pull_label = 0x7f0a00b1;

        public static final int pull_to_refresh_refresh_lasttime = 0x7f0a00b2;

        public static final int refresh = 0x7f0a00b4;

        public static final int resolution = 0x7f0a00b5;

        public static final int restart_wait = 0x7f0a00b7;

        public static final int save = 0x7f0a00b8;

        public static final int save_fail = 0x7f0a00be;

        public static final int select = 0x7f0a00bf;

        public static final int select_all = 0x7f0a00c1;

        public static final int send = 0x7f0a00c2;

        public static final int set_default_language = 0x7f0a00c3;

        public static final int share = 0x7f0a00c4;

        public static final int splash_audio_notice = 0x7f0a00cb;

        public static final int title_photo = 0x7f0a00cd;

        public static final int url_not_empty = 0x7f0a00ce;

        public static final int videos = 0x7f0a00d0;

        public static final int cancel = 0x7f0a005b;

        public static final int endRecord = 0x7f0a0079;

        public static final int error = 0x7f0a007a;

        public static final int notConnectWiFiCamera = 0x7f0a009e;

        public static final int ok = 0x7f0a00a4;

        public static final int permission = 0x7f0a00a7;

        public static final int permissionText = 0x7f0a00aa;

        public static final int savePicNoSdcard = 0x7f0a00ba;

        public static final int saveSuccessful = 0x7f0a00bc;

        public static final int saveVideoNoSdcard = 0x7f0a00bd;

        public static final int startRecord = 0x7f0a00cc;

        public static final int videoCreate = 0x7f0a00cf;

        public static final int wait = 0x7f0a00d3;

    }
    public static final class styleable {

        public static final int[] CircleImageView = {
                R.attr.civ_border_color, R.attr.civ_border_overlay,
                R.attr.civ_border_width, R.attr.civ_fill_color
        };

        public static final int CircleImageView_civ_border_color = 0;

        public static final int CircleImageView_civ_border_overlay = 1;

        public static final int CircleImageView_civ_border_width = 2;

        public static final int CircleImageView_civ_fill_color = 3;

        public static final int[] CircleIndicator = {
                R.attr.ci_animator, R.attr.ci_animator_reverse,
                R.attr.ci_drawable, R.attr.ci_drawable_unselected,
                R.attr.ci_gravity, R.attr.ci_height, R.attr.ci_margin,
                R.attr.ci_orientation, R.attr.ci_width
        };

        public static final int CircleIndicator_ci_animator = 0;

        public static final int CircleIndicator_ci_animator_reverse = 1;

        public static final int CircleIndicator_ci_drawable = 2;

        public static final int CircleIndicator_ci_drawable_unselected = 3;

        public static final int CircleIndicator_ci_gravity = 4;

        public static final int CircleIndicator_ci_height = 5;

        public static final int CircleIndicator_ci_margin = 6;

        public static final int CircleIndicator_ci_orientation = 7;

        public static final int CircleIndicator_ci_width = 8;
    }

}
