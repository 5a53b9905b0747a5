/*
 * Detects the soft keyboard by watching layout passes on a root view and comparing its height with
 * the visible window frame, and also hides or shows the keyboard through InputMethodManager.
 * keyboardListener must be called first: it stores the context, view and callback that the layout
 * listener reads, and the listener casts the context to Activity. The static helpers work on their
 * own.
 */
package com.dalmeza.appointment.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    private Context mContext;
    private View rootLayout;
    private KeyboardVisibilityListener keyboardVisibilityListener;
    /**
     * Null until the first layout pass, so the first measured height is always reported.
     */
    private Integer lastHeight;

    /**
     * Takes the same arguments as keyboardListener but stores and registers nothing.
     */
    public void keyboardListener1(Context context, View rootLayout, KeyboardUtils.KeyboardVisibilityListener keyboardVisibilityListener) {
    }
    public void keyboardListener(Context context, View rootLayout, KeyboardUtils.KeyboardVisibilityListener keyboardVisibilityListener) {
        this.mContext = context;
        this.rootLayout = rootLayout;
        this.keyboardVisibilityListener = keyboardVisibilityListener;
        this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }
    public ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // System bar heights are looked up by resource name, and each counts as 0 when the
            // resource is absent.
            int navBarResourceId = mContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navBarHeight = 0;
            if (navBarResourceId > 0) {
                navBarHeight = ((Activity) mContext).getResources().getDimensionPixelSize(navBarResourceId);
            }
            int statusBarResourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusbarHeight = 0;
            if (statusBarResourceId > 0) {
                statusbarHeight = ((Activity) mContext).getResources().getDimensionPixelSize(statusBarResourceId);
            }

            Rect r = new Rect();
            ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            // For example, with a 1920 px root, a 72 px status bar, a 126 px navigation bar and a
            // 1722 px visible frame the height is 0, so the keyboard counts as hidden; with the
            // visible frame shrunk to 900 px it is 822.
            int height = rootLayout.getRootView().getHeight() - (statusbarHeight + navBarHeight + r.height());
            // Listeners change the layout, which runs this again: report only a change, or it never ends.
            if (lastHeight != null && lastHeight == height) {
                return;
            }
            lastHeight = height;

            // Zero or negative heights are reported as hidden.
            if (height <= 0) {
                keyboardVisibilityListener.onVisibilityChanged(false, height);
            } else {
                keyboardVisibilityListener.onVisibilityChanged(true, height);
            }
        }
    };

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(Boolean keyboardVisible, int screenPositionHeight);
    }


    /**
     * Does nothing when no view in the activity has focus.
     */
    public static void hideKeyboard(Context context) {

        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void hide_keyboard(Activity activity) {
        try{
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            View focusedView = activity.getCurrentFocus();
            // With no focused view, a new detached view stands in to supply the window token; any
            // exception is printed and swallowed.
            if (focusedView == null)
                focusedView = new View(activity);
            inputMethodManager.hideSoftInputFromWindow(
                    focusedView.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void show_keyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if (focusedView == null)
            focusedView = new View(activity);
        imm.showSoftInput(focusedView, 0);
    }


}
