package com.taldezo.ai;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 2131034137;
        public static int background = 2131034142;
        public static int black = 2131034147;
        public static int primary = 2131034836;
        public static int primary_dark = 2131034837;
        public static int purple_200 = 2131034846;
        public static int purple_500 = 2131034847;
        public static int purple_700 = 2131034848;
        public static int surface = 2131034855;
        public static int teal_200 = 2131034862;
        public static int teal_700 = 2131034863;
        public static int text_primary = 2131034864;
        public static int text_secondary = 2131034865;
        public static int white = 2131034870;

        private color() {}
    }

    public static final class drawable {
        public static int ic_arrow_back = 2131165335;
        public static int ic_capture = 2131165336;
        public static int ic_gallery = 2131165337;
        public static int ic_launcher_background = 2131165333;
        public static int ic_launcher_foreground = 2131165334;
        public static int ic_retake = 2131165338;
        public static int ic_swap = 2131165339;

        private drawable() {}
    }

    public static final class id {
        public static int banner_camera = 2131230808;
        public static int banner_document = 2131230809;
        public static int banner_image = 2131230810;
        public static int btn_select_from_gallery = 2131230822;
        public static int btn_take_photo = 2131230823;
        public static int btn_translate = 2131230824;
        public static int btn_upload_document = 2131230825;
        public static int et_input_text = 2131230910;
        public static int fragment_container = 2131230931;
        public static int image_view_original = 2131230958;
        public static int image_view_result = 2131230959;
        public static int ll_document_info = 2131230982;
        public static int ll_loading = 2131230983;
        public static int progress_bar = 2131231099;
        public static int spinner_source_lang = 2131231153;
        public static int spinner_target_lang = 2131231154;
        public static int tv_document_name = 2131231222;
        public static int tv_loading = 2131231223;
        public static int tv_result = 2131231224;
        public static int tv_result_label = 2131231225;
        public static int tv_scanning = 2131231226;
        public static int web_view = 2131231241;

        private id() {}
    }

    public static final class layout {
        public static int activity_camera = 2131427356;
        public static int activity_document = 2131427357;
        public static int activity_main = 2131427358;
        public static int fragment_text_translate = 2131427375;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int auto_detect = 2131689502;
        public static int camera_permission_required = 2131689520;
        public static int camera_translate = 2131689521;
        public static int cancel = 2131689522;
        public static int chinese = 2131689526;
        public static int document_translate = 2131689565;
        public static int document_upload_hint = 2131689566;
        public static int enter_text = 2131689568;
        public static int error = 2131689569;
        public static int image_translate = 2131689578;
        public static int loading = 2131689582;
        public static int ok = 2131689687;
        public static int retry = 2131689696;
        public static int scanning = 2131689697;
        public static int select_from_gallery = 2131689703;
        public static int storage_permission_required = 2131689709;
        public static int take_photo = 2131689713;
        public static int text_translate = 2131689715;
        public static int translate = 2131689730;
        public static int translating = 2131689731;
        public static int translation_complete = 2131689732;
        public static int upload_document = 2131689733;

        private string() {}
    }

    public static final class style {
        public static int Theme_AllInTrans = 2131755534;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131886080;

        private xml() {}
    }
}
