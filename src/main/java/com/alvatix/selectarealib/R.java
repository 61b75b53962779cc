package com.alvatix.selectarealib;

public final class R {
    public static final class color {
        public static final int bar_text = 2131427336;
        public static final int default_text = 2131427338;
        public static final int hint_color = 2131427335;
        public static final int no_color = 2131427334;
        public static final int normal_color = 2131427339;
        public static final int province_line_border = 2131427337;
        public static final int white = 2131427340;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
    }

    public static final class drawable {
        public static final int btn_blue_selector = 2130837667;
        public static final int btn_green_selector = 2130837670;
        public static final int ic_launcher = 2130837708;
        public static final int wheel_bg = 2130837945;
        public static final int wheel_val = 2130837946;
        public static final int wirte_bg_selector = 2130837951;
    }

    public static final class id {
        public static final int no = 2131690018;
        public static final int wheel1 = 2131690020;
        public static final int wheel2 = 2131690021;
        public static final int wheel3 = 2131690022;
        public static final int yes = 2131690019;
    }

    public static final class layout {
        public static final int activity_main = 2130968625;
        public static final int popw_select_area = 2130968778;
        public static final int popw_select_street = 2130968779;
    }

    public static final class menu {
        public static final int main = 2131755008;
    }

    public static final class string {
        public static final int action_settings = 2131296258;
        public static final int app_name = 2131296256;
        public static final int hello_world = 2131296257;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
    }
}
