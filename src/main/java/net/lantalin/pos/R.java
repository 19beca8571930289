package net.lantalin.pos;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131361793;

        private string() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2130837508;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2130968582;
        public static int ic_whatsapp = 2130968583;
        public static int logo_lantalin = 2130968584;
        public static int logo_mark = 2130968585;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131558400;

        private xml() {
        }
    }

    public static final class style {
        public static int Theme_LantaLinPos = 2131427336;

        private style() {
        }
    }
}
