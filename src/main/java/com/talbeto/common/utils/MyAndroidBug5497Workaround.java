/*
 * Resizes a given view so its height follows the window's visible area, which shrinks when a soft
 * keyboard appears. A global layout listener calls possiblyResizeChildOfContent, which compares
 * the visible height with the last one and, on change, sets the captured LayoutParams height and
 * requests layout.
 */
package com.talbeto.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class MyAndroidBug5497Workaround {

    // To use this class, invoke assistActivity() with a view whose height should follow the visible area.

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always counts as a change.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;

    public static void assistActivity(View content) {
        new MyAndroidBug5497Workaround(content);
    }

    private MyAndroidBug5497Workaround(View content) {
        mChildOfContent = content;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(   //给View添加全局的布局监听器
                new ViewTreeObserver.OnGlobalLayoutListener() {             //布局变化时回调
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        // The listener edits this object in place, so the view must keep the same LayoutParams
        // instance.
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent
                    .getRootView()
                    .getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow; //计算被遮挡的高度
            // Example: a 2000 px root with 1200 px visible gives an 800 px gap above 500, so
            // height becomes 1200; 1900 px visible leaves 100 and restores 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();                    //当设置的软键盘状态改变时，请求视图树进行重新布局
            usableHeightPrevious = usableHeightNow;
        }
    }

    // 视图的可视高度
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);    //获取视图的可视区域到rect里
        return (r.bottom - r.top);          //获取视图的可视高度
    }
}
