package com.obrerex.app;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0a0001;

        public static int offline_title = 0x7f0a0028;
        public static int offline_body = 0x7f0a0027;
        public static int retry = 0x7f0a002d;

        public static int download_failed = 0x7f0a001c;
        public static int choose_file = 0x7f0a0009;

        public static int no_app_for_file = 0x7f0a0025;
        public static int no_app_for_link = 0x7f0a0026;

        public static int download_started = 0x7f0a001e;
        public static int download_saved = 0x7f0a001d;

        public static int push_channel_id = 0x7f0a002b;
        public static int push_channel_name = 0x7f0a002c;
        public static int push_channel_description = 0x7f0a002a;

        public static int gcm_defaultSenderId = 0x7f0a0020;
        public static int google_api_key = 0x7f0a0021;
        public static int google_app_id = 0x7f0a0022;
        public static int google_crash_reporting_api_key = 0x7f0a0023;
        public static int google_storage_bucket = 0x7f0a0024;
        public static int project_id = 0x7f0a0029;
        public static int webview_missing = 0x7f0a002f;
    }

    public static final class color {
        private color() {}

        public static int brand = 0x7f020003;
        public static int accent = 0x7f020000;
        public static int page = 0x7f020014;
        public static int muted = 0x7f020011;
        public static int text = 0x7f020015;
    }

    public static final class id {
        private id() {}

        public static int root = 0x7f050043;
        public static int web = 0x7f05005b;
        public static int offline = 0x7f05003e;
        public static int retry = 0x7f050040;
        public static int progress = 0x7f05003f;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f070000;
    }

    public static final class style {
        private style() {}

        public static int Theme_HienXa = 0x7f0b0005;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_notification = 0x7f04001b;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f0d0001;
        public static int data_extraction_rules = 0x7f0d0000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
        public static int ic_maskable = 0x7f080001;
    }
}
