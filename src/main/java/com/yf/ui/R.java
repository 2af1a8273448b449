package com.yf.ui;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom = 2130771999;
        public static final int slide_in_from_top = 2130772000;
        public static final int slide_out_to_bottom = 2130772003;
        public static final int slide_out_to_top = 2130772004;
    }

    public static final class attr {
        public static final int animator_speed = 2130968620;
        public static final int arcAngle = 2130968621;
        public static final int arcBackgroundColor = 2130968622;
        public static final int behindOffset = 2130968642;
        public static final int behindScrollScale = 2130968643;
        public static final int behindWidth = 2130968644;
        public static final int borderPadding = 2130968653;
        public static final int centerDivideLineColor = 2130968679;
        public static final int centerDivideLineLength = 2130968680;
        public static final int centerDivideLineStrokeWidth = 2130968681;
        public static final int centerTextColor = 2130968682;
        public static final int circleColor = 2130968688;
        public static final int fadeDegree = 2130968770;
        public static final int fadeEnabled = 2130968772;
        public static final int innerRadius = 2130968833;
        public static final int isSetCenterDrawable = 2130968842;
        public static final int lineColor = 2130969082;
        public static final int longLineHeight = 2130969096;
        public static final int longLineWidth = 2130969097;
        public static final int mode = 2130969118;
        public static final int otherTextColor = 2130969133;
        public static final int outerRadius = 2130969135;
        public static final int pb_completeDrawable = 2130969153;
        public static final int pb_errorDrawable = 2130969154;
        public static final int pb_progressDrawable = 2130969155;
        public static final int pb_textComplete = 2130969156;
        public static final int pb_textError = 2130969157;
        public static final int pb_textProgress = 2130969158;
        public static final int progress_height = 2130969174;
        public static final int progress_width = 2130969175;
        public static final int ptrAdapterViewBackground = 2130969176;
        public static final int ptrAnimationStyle = 2130969177;
        public static final int ptrDrawable = 2130969178;
        public static final int ptrDrawableBottom = 2130969179;
        public static final int ptrDrawableEnd = 2130969180;
        public static final int ptrDrawableStart = 2130969181;
        public static final int ptrDrawableTop = 2130969182;
        public static final int ptrHeaderBackground = 2130969183;
        public static final int ptrHeaderSubTextColor = 2130969184;
        public static final int ptrHeaderTextAppearance = 2130969185;
        public static final int ptrHeaderTextColor = 2130969186;
        public static final int ptrListViewExtrasEnabled = 2130969187;
        public static final int ptrMode = 2130969188;
        public static final int ptrOverScroll = 2130969189;
        public static final int ptrRefreshableViewBackground = 2130969190;
        public static final int ptrRotateDrawableWhilePulling = 2130969191;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130969192;
        public static final int ptrShowIndicator = 2130969193;
        public static final int ptrSubHeaderTextAppearance = 2130969194;
        public static final int pw_barColor = 2130969195;
        public static final int pw_barLength = 2130969196;
        public static final int pw_barWidth = 2130969197;
        public static final int pw_circleColor = 2130969198;
        public static final int pw_contourColor = 2130969199;
        public static final int pw_contourSize = 2130969200;
        public static final int pw_delayMillis = 2130969201;
        public static final int pw_radius = 2130969202;
        public static final int pw_rimColor = 2130969203;
        public static final int pw_rimWidth = 2130969204;
        public static final int pw_spinSpeed = 2130969205;
        public static final int pw_text = 2130969206;
        public static final int pw_textColor = 2130969207;
        public static final int pw_textSize = 2130969208;
        public static final int radius = 2130969212;
        public static final int ringColor = 2130969221;
        public static final int ruler_border_size = 2130969237;
        public static final int ruler_line_color = 2130969238;
        public static final int ruler_longline_height = 2130969239;
        public static final int ruler_middle_margin = 2130969240;
        public static final int ruler_shortline_height = 2130969241;
        public static final int ruler_text_color = 2130969242;
        public static final int ruler_text_size = 2130969243;
        public static final int ruler_width_per_unit = 2130969244;
        public static final int selectorDrawable = 2130969270;
        public static final int selectorEnabled = 2130969271;
        public static final int shadowDrawable = 2130969274;
        public static final int shadowWidth = 2130969278;
        public static final int shortLineHeight = 2130969279;
        public static final int shortLineWidth = 2130969280;
        public static final int strokeWidth = 2130969304;
        public static final int text = 2130969333;
        public static final int touchModeAbove = 2130969372;
        public static final int touchModeBehind = 2130969373;
        public static final int viewAbove = 2130969400;
        public static final int viewBehind = 2130969402;
    }

    public static final class color {
        public static final int blue_normal = 2131099714;
        public static final int blue_pressed = 2131099715;
        public static final int green_complete = 2131099854;
        public static final int holo_blue_bright = 2131099874;
        public static final int holo_green_light = 2131099875;
        public static final int holo_orange_light = 2131099876;
        public static final int holo_red_light = 2131099877;
        public static final int purple_progress = 2131099982;
        public static final int red_error = 2131099995;
    }

    public static final class dimen {
        public static final int corner_radius = 2131165284;
        public static final int header_footer_left_right_padding = 2131165337;
        public static final int header_footer_top_bottom_padding = 2131165338;
        public static final int indicator_corner_radius = 2131165351;
        public static final int indicator_internal_padding = 2131165352;
        public static final int indicator_right_padding = 2131165353;
        public static final int layer_padding = 2131165384;
    }

    public static final class drawable {
        public static final int default_ptr_flip = 2131230949;
        public static final int default_ptr_rotate = 2131230950;
        public static final int ic_launcher = 2131231042;
        public static final int indicator_arrow = 2131231093;
        public static final int indicator_bg_bottom = 2131231095;
        public static final int indicator_bg_top = 2131231096;
        public static final int progress_bronze_upgrade_button_style = 2131231209;
        public static final int progress_bronze_upgrade_progress_status_style = 2131231210;
        public static final int rect_complete = 2131231218;
        public static final int rect_error = 2131231219;
        public static final int rect_normal = 2131231220;
        public static final int rect_pressed = 2131231221;
        public static final int rect_progress = 2131231222;
        public static final int two_line_bg = 2131231348;
    }

    public static final class id {
        public static final int fl_inner = 2131296577;
        public static final int fullscreen = 2131296583;
        public static final int gridview = 2131296596;
        public static final int left = 2131296768;
        public static final int lilPullToRefreshText = 2131296775;
        public static final int margin = 2131296841;
        public static final int pull_to_refresh_image = 2131296924;
        public static final int pull_to_refresh_progress = 2131296925;
        public static final int pull_to_refresh_sub_text = 2131296926;
        public static final int pull_to_refresh_text = 2131296927;
        public static final int right = 2131296958;
        public static final int scrollview = 2131297042;
        public static final int selected_view = 2131297058;
        public static final int value = 2131297411;
        public static final int webview = 2131297443;
    }

    public static final class layout {
        public static final int item_edit_wheel = 2131427527;
        public static final int pull_to_refresh_header_horizontal = 2131427602;
        public static final int pull_to_refresh_header_vertical = 2131427603;
    }

    public static final class string {
        public static final int app_name = 2131689569;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131690208;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131690209;
        public static final int pull_to_refresh_from_bottom_release_label = 2131690210;
        public static final int pull_to_refresh_pull_label = 2131690211;
        public static final int pull_to_refresh_refreshing_label = 2131690213;
        public static final int pull_to_refresh_release_label = 2131690214;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131755015;
        public static final int AppTheme = 2131755016;
    }

    public static final class styleable {
        public static final int CompletedView_circleColor = 0;
        public static final int CompletedView_radius = 1;
        public static final int CompletedView_ringColor = 2;
        public static final int CompletedView_strokeWidth = 3;
        public static final int[] CompletedView = {attr.circleColor, attr.radius, attr.ringColor, attr.strokeWidth};
        public static final int EditInfoWheelView_centerDivideLineColor = 0;
        public static final int EditInfoWheelView_centerDivideLineLength = 1;
        public static final int EditInfoWheelView_centerDivideLineStrokeWidth = 2;
        public static final int EditInfoWheelView_isSetCenterDrawable = 3;
        public static final int[] EditInfoWheelView = {attr.centerDivideLineColor, attr.centerDivideLineLength, attr.centerDivideLineStrokeWidth, attr.isSetCenterDrawable};
        public static final int LinearCircle_arcAngle = 0;
        public static final int LinearCircle_arcBackgroundColor = 1;
        public static final int LinearCircle_borderPadding = 2;
        public static final int LinearCircle_innerRadius = 3;
        public static final int LinearCircle_lineColor = 4;
        public static final int LinearCircle_longLineHeight = 5;
        public static final int LinearCircle_longLineWidth = 6;
        public static final int LinearCircle_outerRadius = 7;
        public static final int LinearCircle_shortLineHeight = 8;
        public static final int LinearCircle_shortLineWidth = 9;
        public static final int[] LinearCircle = {attr.arcAngle, attr.arcBackgroundColor, attr.borderPadding, attr.innerRadius, attr.lineColor, attr.longLineHeight, attr.longLineWidth, attr.outerRadius, attr.shortLineHeight, attr.shortLineWidth};
        public static final int ProcessButton_pb_completeDrawable = 0;
        public static final int ProcessButton_pb_errorDrawable = 1;
        public static final int ProcessButton_pb_progressDrawable = 2;
        public static final int ProcessButton_pb_textComplete = 3;
        public static final int ProcessButton_pb_textError = 4;
        public static final int ProcessButton_pb_textProgress = 5;
        public static final int[] ProcessButton = {attr.pb_completeDrawable, attr.pb_errorDrawable, attr.pb_progressDrawable, attr.pb_textComplete, attr.pb_textError, attr.pb_textProgress};
        public static final int ProgressButton_animator_speed = 0;
        public static final int ProgressButton_progress_height = 1;
        public static final int ProgressButton_progress_width = 2;
        public static final int ProgressButton_text = 3;
        public static final int[] ProgressButton = {attr.animator_speed, attr.progress_height, attr.progress_width, attr.text};
        public static final int ProgressWheel2_pw_barColor = 0;
        public static final int ProgressWheel2_pw_barLength = 1;
        public static final int ProgressWheel2_pw_barWidth = 2;
        public static final int ProgressWheel2_pw_circleColor = 3;
        public static final int ProgressWheel2_pw_contourColor = 4;
        public static final int ProgressWheel2_pw_contourSize = 5;
        public static final int ProgressWheel2_pw_delayMillis = 6;
        public static final int ProgressWheel2_pw_radius = 7;
        public static final int ProgressWheel2_pw_rimColor = 8;
        public static final int ProgressWheel2_pw_rimWidth = 9;
        public static final int ProgressWheel2_pw_spinSpeed = 10;
        public static final int ProgressWheel2_pw_text = 11;
        public static final int ProgressWheel2_pw_textColor = 12;
        public static final int ProgressWheel2_pw_textSize = 13;
        public static final int[] ProgressWheel2 = {attr.pw_barColor, attr.pw_barLength, attr.pw_barWidth, attr.pw_circleColor, attr.pw_contourColor, attr.pw_contourSize, attr.pw_delayMillis, attr.pw_radius, attr.pw_rimColor, attr.pw_rimWidth, attr.pw_spinSpeed, attr.pw_text, attr.pw_textColor, attr.pw_textSize};
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
        public static final int[] PullToRefresh = {attr.ptrAdapterViewBackground, attr.ptrAnimationStyle, attr.ptrDrawable, attr.ptrDrawableBottom, attr.ptrDrawableEnd, attr.ptrDrawableStart, attr.ptrDrawableTop, attr.ptrHeaderBackground, attr.ptrHeaderSubTextColor, attr.ptrHeaderTextAppearance, attr.ptrHeaderTextColor, attr.ptrListViewExtrasEnabled, attr.ptrMode, attr.ptrOverScroll, attr.ptrRefreshableViewBackground, attr.ptrRotateDrawableWhilePulling, attr.ptrScrollingWhileRefreshingEnabled, attr.ptrShowIndicator, attr.ptrSubHeaderTextAppearance};
        public static final int RulerView_indicatorHeight = 0;
        public static final int RulerView_indicatorStart = 1;
        public static final int RulerView_indicatorWidth = 2;
        public static final int RulerView_indicator_centerHorizontal = 3;
        public static final int RulerView_isEdgeLongHeight = 4;
        public static final int RulerView_libyf_indicator = 5;
        public static final int RulerView_libyf_indicatorHeight = 6;
        public static final int RulerView_libyf_indicatorStart = 7;
        public static final int RulerView_libyf_indicatorWidth = 8;
        public static final int RulerView_libyf_indicator_centerHorizontal = 9;
        public static final int RulerView_libyf_modularNumberTextSize = 10;
        public static final int RulerView_libyf_scaleColor = 11;
        public static final int RulerView_libyf_scaleEnd = 12;
        public static final int RulerView_libyf_scaleLineWidth = 13;
        public static final int RulerView_libyf_scaleLongHeight = 14;
        public static final int RulerView_libyf_scaleModular = 15;
        public static final int RulerView_libyf_scalePosition = 16;
        public static final int RulerView_libyf_scaleShortHeight = 17;
        public static final int RulerView_libyf_scaleStart = 18;
        public static final int RulerView_libyf_scaleStep = 19;
        public static final int RulerView_libyf_scaleWidth = 20;
        public static final int RulerView_libyf_showModularNumber = 21;
        public static final int RulerView_modularNumberTextSize = 22;
        public static final int RulerView_ruler_border_size = 23;
        public static final int RulerView_ruler_line_color = 24;
        public static final int RulerView_ruler_longline_height = 25;
        public static final int RulerView_ruler_middle_margin = 26;
        public static final int RulerView_ruler_shortline_height = 27;
        public static final int RulerView_ruler_text_color = 28;
        public static final int RulerView_ruler_text_size = 29;
        public static final int RulerView_ruler_width_per_unit = 30;
        public static final int RulerView_scaleColor = 31;
        public static final int RulerView_scaleEnd = 32;
        public static final int RulerView_scaleLineWidth = 33;
        public static final int RulerView_scaleLongHeight = 34;
        public static final int RulerView_scaleModular = 35;
        public static final int RulerView_scalePosition = 36;
        public static final int RulerView_scaleShortHeight = 37;
        public static final int RulerView_scaleStart = 38;
        public static final int RulerView_scaleStep = 39;
        public static final int RulerView_scaleWidth = 40;
        public static final int RulerView_showModularNumber = 41;
        public static final int RulerView_xindicator = 42;
        public static final int[] RulerView = {2130968826, 2130968828, 2130968829, 2130968830, 2130968839, 2130969037, 2130969038, 2130969040, 2130969041, 2130969042, 2130969047, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969071, 2130969119, attr.ruler_border_size, attr.ruler_line_color, attr.ruler_longline_height, attr.ruler_middle_margin, attr.ruler_shortline_height, attr.ruler_text_color, attr.ruler_text_size, attr.ruler_width_per_unit, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969283, 2130969424};
        public static final int SlidingMenu_behindOffset = 0;
        public static final int SlidingMenu_behindScrollScale = 1;
        public static final int SlidingMenu_behindWidth = 2;
        public static final int SlidingMenu_fadeDegree = 3;
        public static final int SlidingMenu_fadeEnabled = 4;
        public static final int SlidingMenu_mode = 5;
        public static final int SlidingMenu_selectorDrawable = 6;
        public static final int SlidingMenu_selectorEnabled = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 10;
        public static final int SlidingMenu_touchModeBehind = 11;
        public static final int SlidingMenu_viewAbove = 12;
        public static final int SlidingMenu_viewBehind = 13;
        public static final int[] SlidingMenu = {attr.behindOffset, attr.behindScrollScale, attr.behindWidth, attr.fadeDegree, attr.fadeEnabled, attr.mode, attr.selectorDrawable, attr.selectorEnabled, attr.shadowDrawable, attr.shadowWidth, attr.touchModeAbove, attr.touchModeBehind, attr.viewAbove, attr.viewBehind};
        public static final int WheelView_centerTextColor = 0;
        public static final int WheelView_libyf_WheelView_bg = 1;
        public static final int WheelView_libyf_WheelView_bottomShadow = 2;
        public static final int WheelView_libyf_WheelView_centerDrawable = 3;
        public static final int WheelView_libyf_WheelView_shadowColors = 4;
        public static final int WheelView_libyf_WheelView_topShadow = 5;
        public static final int WheelView_libyf_WheelView_unitEnable = 6;
        public static final int WheelView_libyf_WheelView_unitMarginStart = 7;
        public static final int WheelView_libyf_WheelView_unitText = 8;
        public static final int WheelView_libyf_WheelView_unitTextColor = 9;
        public static final int WheelView_libyf_WheelView_unitTextSize = 10;
        public static final int WheelView_otherTextColor = 11;
        public static final int[] WheelView = {attr.centerTextColor, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, attr.otherTextColor};
    }
}
