/*
 * Shows a loading indicator in a dialog with the shared loading style. onCreate sets the content,
 * writes the display's pixel size into the window attributes, finds the indicator and colors it,
 * then applies the cancel flag given to the constructor.
 */
package com.talbeto.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talbeto.common.CommonConsts;
import com.wang.avi.AVLoadingIndicatorView;

public class WaittingDialog extends Dialog {
    private final String TAG = "WaitingDialog";
    private Context mContext;
    private AVLoadingIndicatorView mWattingView;
    private boolean mCancelAble;
    private FrameLayout mBg;

    /**
     * cancelAble is kept until onCreate, which passes it to setCancelable to decide whether the
     * back key can dismiss the dialog.
     */
    public WaittingDialog(Context context, boolean cancelAble) {
        super(context, CommonConsts.STYLE_loading_dialog);
        mContext = context;
        mCancelAble = cancelAble;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(CommonConsts.LAYOUT_dialog_waiting);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // setParams writes the display's pixel width and height into the attribute object taken
        // from the window.
        setParams(params);
        initView();
        this.setCancelable(mCancelAble);
        updateView();
    }

    private void initView() {
        mWattingView = findViewById(CommonConsts.ID_waiting);
        // Opaque ARGB color for the indicator.
        mWattingView.setIndicatorColor(0xFF0086E9);
    }

    /**
     * Fills the given params with the full display size from DisplayMetrics, e.g. a 1080 by 2340
     * pixel display gives width 1080 and height 2340.
     */
    private void setParams(WindowManager.LayoutParams params) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        params.height = dm.heightPixels;
        params.width = dm.widthPixels;
    }

    private void updateView() {

    }
}
