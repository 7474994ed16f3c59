package com.velvabex.gametools;

public final class R {
    private R() {}

    public static final class id {
        public static int agree = 2131230794;
        public static int btn_back_main_methods = 2131230871;
        public static int btn_bottom_phone_code = 2131230872;
        public static int btn_bottom_phone_number = 2131230873;
        public static int btn_bottom_scan_qrcode = 2131230874;
        public static int btn_bottom_wechat = 2131230875;
        public static int btn_close = 2131230876;
        public static int btn_enter_game = 2131230877;
        public static int btn_get_code = 2131230878;
        public static int btn_phone_number = 2131230879;
        public static int btn_summit = 2131230880;
        public static int btn_wechat = 2131230881;
        public static int button_alipay = 2131230884;
        public static int button_close = 2131230885;
        public static int button_wechat_pay = 2131230889;
        public static int content = 2131230908;
        public static int description = 2131230920;
        public static int disagree = 2131230926;
        public static int idcard_input = 2131230979;
        public static int login_bottom_text = 2131231699;
        public static int login_checkbox = 2131231700;
        public static int main_method = 2131231701;
        public static int name_input = 2131231710;
        public static int phone_code = 2131231727;
        public static int phone_code_inpput = 2131231728;
        public static int phone_number_input = 2131231729;
        public static int price = 2131231766;
        public static int tip = 2131231978;
        public static int title = 2131231979;

        private id() {}
    }

    public static final class layout {
        public static int dialog_anti_addiction = 2131427361;
        public static int dialog_cadpa = 2131427362;
        public static int dialog_loading = 2131427363;
        public static int dialog_login_method_list = 2131427364;
        public static int dialog_paymethod = 2131427365;
        public static int dialog_privacy = 2131427366;
        public static int dialog_show_modal = 2131427367;

        private layout() {}
    }

    public static final class drawable {
        public static int banner = 2131165275;
        public static int btn_back = 2131165276;
        public static int btn_enter_game = 2131165281;
        public static int btn_phone_code = 2131165282;
        public static int btn_phone_number = 2131165283;
        public static int btn_scan_login = 2131165288;
        public static int btn_wechat_login = 2131165289;
        public static int ic_alipay = 2131165295;
        public static int ic_gap_line = 2131165303;
        public static int ic_login_phone_code = 2131165305;
        public static int ic_login_phone_number = 2131165306;
        public static int ic_login_scan = 2131165307;
        public static int ic_login_wechat = 2131165308;
        public static int ic_popup_close = 2131165309;
        public static int ic_scan = 2131165310;
        public static int ic_wechat = 2131165311;
        public static int ic_wechat_pay = 2131165312;
        public static int line_button = 2131165559;
        public static int line_v = 2131165560;
        public static int pay_round_background = 2131165576;
        public static int round_background = 2131165577;
        public static int round_button = 2131165578;
        public static int spacer_middle = 2131165603;
        public static int stroke_button = 2131165604;

        private drawable() {}
    }

    public static final class style {
        public static int custom_dialog = 2131689864;

        private style() {}
    }

    public static final class string {
        public static int young_agreement = 2131624111;

        private string() {}
    }
}
