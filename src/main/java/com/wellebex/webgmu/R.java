package com.wellebex.webgmu;

/**
 * 资源id类
 */
public final class R {
    private R() {
    }

    /**
     * Drawable资源id类
     */
    public static final class drawable {
        public static final int hlwg_test_logo = 0x7f0801ba;
        public static final int hlwg_loading = 0x7f0801b8;
        public static final int hlwg_share = 0x7f0801b9;

        private drawable() {
        }
    }

    /**
     * String资源id类
     */
    public static final class string {
        public static final int webgmu_app_name = 0x7f0f02b3;
        public static final int jsapi_head = 0x7f0f0139;
        public static final int jsapi_base = 0x7f0f0135;
        public static final int jsapi_device = 0x7f0f0138;
        public static final int jsapi_badge = 0x7f0f0134;
        public static final int jsapi_app = 0x7f0f0133;
        public static final int jsapi_navigate = 0x7f0f013d;
        public static final int jsapi_slide = 0x7f0f0145;
        public static final int jsapi_stream_fetchURL = 0x7f0f0149;
        public static final int jsapi_native = 0x7f0f013b;
        public static final int jsapi_screen = 0x7f0f0142;

        /** 空构造器 */
        private string() {
        }
    }

    /**
     * Layout布局资源id类
     */
    public static final class layout {
        public static final int hlwg_activity = 0x7f0b00b0;
        public static final int hlwg_custom_dialog = 0x7f0b00b1;
        public static final int hswg_mp_loading_view = 0x7f0b00e3;

        /** 空构造器 */
        private layout() {
        }
    }

    /**
     * Id资源id类
     */
    public static final class id {
        public static final int dot3 = 0x7f09020e;
        public static final int lv_dialog = 0x7f0904e7;
        public static final int hlwg_activity_scrollview = 0x7f090317;
        public static final int iv_logo = 0x7f0903c2;
        public static final int tv_title = 0x7f0908f1;
        public static final int hlwg_mp_loading_view = 0x7f090318;
        public static final int dot2 = 0x7f09020d;
        public static final int hlwg_activity_content = 0x7f090316;
        public static final int dots = 0x7f09020f;
        public static final int dot1 = 0x7f09020c;

        private id() {
        }
    }

    /**
     * style主题风格资源id
     */
    public static final class style {
        public static final int hlwg_CustomDialog = 0x7f100201;

        private style() {
        }
    }

    public static final class dimen{
        public static final int activity_horizontal_margin = 0x7f07004a ;

        private dimen()
        {

        }
    }
}
