package com.zendatec.herogst;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int hero_logo = 2130968576;
        public static int ic_launcher_background = 2130968583;
        public static int ic_launcher_foreground = 2130968584;
    }

    public static final class font {
        private font() {}
        public static int dseg7_bold_italic = 2131034112;
        public static int verdana_bold = 2131034113;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_fg = 2131296257;
        public static int ic_launcher_round = 2131296258;
    }

    public static final class raw {
        private raw() {}
        public static int hero_cert = 2131361792;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131427329;
    }

    public static final class style {
        private style() {}
        public static int Theme_Hero = 2131492874;
    }
}
