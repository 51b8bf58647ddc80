/*
 * Copies the R values the shared code needs into constants, so callers refer to one class.
 * AdPosition keys positions in the system config by the enum constant's name, and PayResult pairs
 * each payment result with an int key.
 */
package com.talbeto.common;

/**
 * Resource ids the shared code uses, and the enums it keys positions and payments by.
 */
public class CommonConsts {
    /**
     * AppLauncher.pageView finds the two web views by these ids, trying the X5 one first.
     */
    public static final int ID_x5_webview = R.id.x5_webview;
    public static final int ID_webview = R.id.webview;
    public static final int ID_avi = R.id.avi;
    public static final int ID_waiting = R.id.waiting;
    public static final int ID_bt_back = R.id.bt_back;
    public static final int ID_bt_close = R.id.bt_close;
    public static final int ID_title = R.id.title;
    public static final int ID_title_bar = R.id.title_bar;
    public static final int ID_input_layout = R.id.input_layout;
    public static final int ID_fail_layout = R.id.fail_layout;
    public static final int ID_success_layout = R.id.success_layout;
    public static final int ID_real_submit = R.id.real_submit;
    public static final int ID_close_input_btn = R.id.close_input_btn;
    public static final int ID_close_fail_btn = R.id.close_fail_btn;
    public static final int ID_close_success_btn = R.id.close_success_btn;
    public static final int ID_success_count = R.id.success_count;
    public static final int ID_fail_prompt = R.id.fail_prompt;
    public static final int ID_fail_to_update = R.id.fail_to_update;
    public static final int ID_agreement_notice = R.id.agreement_notice;
    public static final int ID_checkBox = R.id.checkBox;
    public static final int ID_username = R.id.username;
    public static final int ID_idcode = R.id.idcode;

    /**
     * Layouts for the screens and dialogs; each equals the R value of the same name.
     */
    public static final int LAYOUT_activity_web_view = R.layout.activity_web_view;
    public static final int LAYOUT_activity_new_web = R.layout.activity_new_web;
    public static final int LAYOUT_activity_boot = R.layout.activity_boot;
    public static final int LAYOUT_dialog_waiting = R.layout.dialog_waiting;
    public static final int LAYOUT_dialog_realname = R.layout.dialog_realname;

    public static final int STYLE_loading_dialog = R.style.loading_dialog;
    public static final int COLOR_color_1 = R.color.color_1;
    public static final int ANIM_start_activity_enter = R.anim.start_activity_enter;
    public static final int ANIM_start_activity_exit = R.anim.start_activity_exit;

    /**
     * Ad positions of the system config, keyed by their name there.
     */
    public enum AdPosition {
        /**
         * getKey returns the constant's name, so a position in the server config must be named
         * exactly "Pos_Red_Hint_Complete" for SystemConfigResult.getPos to find it.
         */
        Pos_Red_Hint_Complete;

        public String getKey() {
            return name();
        }
    }

    /**
     * Payment results carried by WebViewActivity.PAY_RESULT.
     */
    public enum PayResult {
        /**
         * Unknown carries key -1, which getKey returns.
         */
        Unknown(-1);

        private final int key;

        PayResult(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }
}
