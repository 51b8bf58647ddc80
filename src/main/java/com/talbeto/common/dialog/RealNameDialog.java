/*
 * Runs a real-name check as a full-screen dialog with three panels: input, failure and success.
 * showLayout keeps one of them visible at a time. show resets the dialog to the input panel.
 * Submitting checks the agreement box and both fields, locks the inputs and sends them through
 * RealNameApi; the callbacks, posted through the supplied Handler, then switch to the success or
 * failure panel. The failure panel leads back to input, while a success stores the name and ID in
 * AppConfig, counts down three seconds, then notifies the listener and dismisses.
 */
package com.talbeto.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.RealNameApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;

public class RealNameDialog extends Dialog {
    /**
     * Receives the notice that the check passed, sent either when the countdown ends or when the
     * close icon on the success panel is tapped.
     */
    public interface RealNameDialogListener{
        void onSuccessAuth();
    }

    private final String TAG = "RealNameDialog";
    private Context mContext;
    private Handler handler;
    private RealNameDialogListener listener;

    /**
     * Panel selectors for showLayout; a value other than these three changes no visibility.
     */
    private static final int LAYOUT_INPUT = 0;
    private static final int LAYOUT_FAIL = 1;
    private static final int LAYOUT_SUCCESS = 2;

    private LinearLayout mLayoutInput, mLayoutFail, mLayoutSuccess;
    private Button mSubmitBtn;
    private ImageView mCloseInputBtn, mCloseFailBtn, mCloseSuccessBtn;
    private TextView mSuccessCount, mFailPrompt, mFailToUpdate, mInputPormpt;
    private CheckBox mCheckbox;
    private EditText mUsername, mIdcode;
    /**
     * Created anew each time the success panel is shown; onCloseSuccess cancels it and expects it
     * to be set by then.
     */
    private CountDownTimer mSuccessTimer;

    /**
     * Response callbacks are posted to this handler, so it should run on the thread that owns the
     * views; the listener may be null.
     */
    public RealNameDialog(Context context, Handler handler, RealNameDialogListener listener) {
        super(context, CommonConsts.STYLE_loading_dialog);
        mContext = context;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(CommonConsts.LAYOUT_dialog_realname);
        // Returning true for KEYCODE_BACK consumes the back key so it cannot cancel the dialog;
        // other keys get default handling.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // Together with the key listener this leaves the dialog closable only through its own code
        // paths.
        this.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // init layout items
        mLayoutInput = findViewById(CommonConsts.ID_input_layout);
        mLayoutFail = findViewById(CommonConsts.ID_fail_layout);
        mLayoutSuccess = findViewById(CommonConsts.ID_success_layout);
        mSubmitBtn = findViewById(CommonConsts.ID_real_submit);
        mCloseInputBtn = findViewById(CommonConsts.ID_close_input_btn);
        mCloseFailBtn = findViewById(CommonConsts.ID_close_fail_btn);
        mCloseSuccessBtn = findViewById(CommonConsts.ID_close_success_btn);
        mSuccessCount = findViewById(CommonConsts.ID_success_count);
        mFailPrompt = findViewById(CommonConsts.ID_fail_prompt);
        mFailToUpdate = findViewById(CommonConsts.ID_fail_to_update);
        mInputPormpt = findViewById(CommonConsts.ID_agreement_notice);
        mCheckbox = findViewById(CommonConsts.ID_checkBox);
        mUsername = findViewById(CommonConsts.ID_username);
        mIdcode = findViewById(CommonConsts.ID_idcode);

        // The span offsets below are character indices into this exact text: 32 to 42 covers the
        // first bracketed title with its brackets, and 43 to 49 covers the second, so changing the
        // text means recounting them.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("我们会按照国家相关规定进行实名认证并存储，您确保已详细阅读并同意《实名认证使用规则》和《隐私政策》\n");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.newUrl(mContext, "https://static.example/common/realname2.html", "", false, false, true, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(CommonConsts.COLOR_color_1));
                ds.setUnderlineText(false);
            }
        }, 32, 42, 0);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.newUrl(mContext, CommonUtils.getPolicyUrl(), "", false, false, true, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(CommonConsts.COLOR_color_1));
                ds.setUnderlineText(false);
            }
        }, 43, 49, 0);
        // LinkMovementMethod makes the ClickableSpans respond to taps; without it the titles would
        // only be colored.
        mInputPormpt.setMovementMethod(LinkMovementMethod.getInstance());
        mInputPormpt.setText(builder, TextView.BufferType.SPANNABLE);

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputSubmit();
            }
        });

        // Closing the input panel only shows a notice; the dialog stays open.
        mCloseInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseInputPrompt();
            }
        });

        View.OnClickListener onClickCloseSuccess = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseSuccess();
            }
        };

        mCloseSuccessBtn.setOnClickListener(onClickCloseSuccess);

        View.OnClickListener onClicCloseFail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseFail();
            }
        };

        mCloseFailBtn.setOnClickListener(onClicCloseFail);
        // Both the close icon and the update text on the failure panel lead back to input.
        mFailToUpdate.setOnClickListener(onClicCloseFail);

    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the views exist before showLayout touches
        // them; every show starts again at the input panel.
        super.show();
        showLayout(LAYOUT_INPUT, null);
    }

    /**
     * remark is read only by the failure panel; the other panels ignore it.
     */
    private void showLayout(int layoutType, String remark) {
        if (layoutType == LAYOUT_INPUT) {
            // Re-enables the fields and button that onInputSubmit disabled.
            mUsername.setEnabled(true);
            mIdcode.setEnabled(true);
            mSubmitBtn.setEnabled(true);
            mLayoutFail.setVisibility(View.GONE);
            mLayoutSuccess.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.VISIBLE);
        } else if (layoutType == LAYOUT_FAIL) {
            mLayoutSuccess.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.GONE);
            // The prefix before %s is four characters, so the remark sits at indices 4 to
            // remark.length()+4; a remark of length 4 is spanned from 4 to 8. A null remark is
            // formatted as the text null and gets no span, since TextUtils.isEmpty(null) is true.
            String promptStr = String.format("很抱歉，%s, 您目前无法进入应用。为了不影响您的应用体验，请尽快完善信息。", remark);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(promptStr);
            if (!TextUtils.isEmpty(remark)) {
                // The span draws the remark in red without an underline.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.RED);
                        ds.setUnderlineText(false);
                    }
                }, 4, remark.length() + 4, 0);
            }

            mFailPrompt.setMovementMethod(LinkMovementMethod.getInstance());
            mFailPrompt.setText(builder, TextView.BufferType.SPANNABLE);

            mLayoutFail.setVisibility(View.VISIBLE);
        } else if (layoutType == LAYOUT_SUCCESS) {
            mLayoutFail.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.GONE);
            mLayoutSuccess.setVisibility(View.VISIBLE);

            // Counts down 3000 ms in 1000 ms steps. The label shows the remaining time in whole
            // seconds by integer division, so 2500 ms shows 2, and onFinish closes the panel just
            // as a tap on close does.
            mSuccessTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mSuccessCount.setText(String.format("%s秒后进入应用", millisUntilFinished / 1000));
                }
                @Override
                public void onFinish() {
                    onCloseSuccess();
                }
            }.start();
        }
    }

    private void showError(String prompt) {
        // A short toast centered on screen, used for validation messages and the close notice.
        Toast toast = Toast.makeText(mContext, prompt, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void onInputSubmit() {
        // Checks run in the order agreement, name, ID and stop at the first failure; the test is
        // for emptiness of the raw text, before trimming.
        if (!mCheckbox.isChecked()) {
            showError("请先阅读并同意实名认证使用规则和隐私政策");
            return;
        } else if (TextUtils.isEmpty(mUsername.getText().toString())) {
            showError("请输入真实姓名");
            return;
        } else if (TextUtils.isEmpty(mIdcode.getText().toString())) {
            showError("请输入身份证号码");
            return;
        }
        // Fields and the submit button stay disabled while the request runs. They are enabled
        // again only when the input layout is shown, for example after closing the fail layout.
        mUsername.setEnabled(false);
        mIdcode.setEnabled(false);
        mSubmitBtn.setEnabled(false);
        // Both values are trimmed before they are sent.
        new RealNameApi(mUsername.getText().toString().trim(), mIdcode.getText().toString().trim())
                .sendRequest(new Response() {
                    @Override
                    public void onSuccess(final ResponseResult result) {
                        // The result is posted to the handler instead of being applied in the
                        // callback, so the view changes happen on the handler's thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Only code 200 counts as success; any other code in a delivered
                                // response shows the failure panel with a fixed remark.
                                if (result.getCode() == 200) {
                                    JSONObject jsons = new JSONObject();

                                    // The inputs are still disabled, so reading them again yields
                                    // the values that were sent; they are saved as a JSON string
                                    // with keys name and code.
                                    jsons.put("name", mUsername.getText().toString().trim());
                                    jsons.put("code", mIdcode.getText().toString().trim());
                                    AppConfig.setRealName(jsons.toJSONString());
                                    showLayout(LAYOUT_SUCCESS, null);
                                } else {
                                    showLayout(LAYOUT_FAIL, "未知错误");
                                }
                            }
                        }, 1);
                    }

                    @Override
                    public void onError(Integer code, final String msg) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The error message becomes the red remark on the failure panel.
                                showLayout(LAYOUT_FAIL, msg);
                            }
                        }, 1);
                    }
                });
    }

    private void showCloseInputPrompt() {
        showError("根据国家防沉迷通知的相关要求，所有用户必须使用真实有效的身份信息进行实名认证，建议您完成实名认证再进入应用");
    }

    /**
     * The listener is told before dismiss, and it may be null. A tap on close stops the countdown,
     * so the listener is told once.
     */
    private void onCloseSuccess() {
        // Cancelling stops further ticks and the pending onFinish; when reached from onFinish
        // itself the timer has already run out.
        mSuccessTimer.cancel();
        if (listener != null) {
            listener.onSuccessAuth();
        }
        this.dismiss();
    }

    /**
     * Going back to input re-enables the fields and button so the user can submit again.
     */
    private void onCloseFail() {
        showLayout(LAYOUT_INPUT, null);
    }
}
