package com.example.namespace;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int ic_launcher_background = 2131034171;
    }

    public static final class layout {
        private layout() {
        }

        public static int lv_splash = 2131427550;
    }
}
