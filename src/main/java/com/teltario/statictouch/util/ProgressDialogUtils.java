/*
 * Shows one loading dialog at a time. A static field holds the current dialog, and both show
 * methods dismiss it before building a new one with a spinning icon and a message. dismissProgress
 * and isProgressShowing act on that same field. The stored dialog keeps the Context that was
 * passed to the show call until a later show replaces it.
 */
package com.teltario.statictouch.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.statictouch.R;

public class ProgressDialogUtils {

    /**
     * Null until the first show call. Dismissing does not clear it, so isProgressShowing checks
     * isShowing as well as null.
     */
    private static Dialog progressDialog;

    /**
     * 隐藏正在等待进度小控件.
     */
    public static void dismissProgress() {
        // Does nothing when no dialog was ever shown or the current one is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * 显示正在等待进度小控件.
     */
    public static void showProgress(Context context, String msg) {
        // Replaces the tracked dialog, so an earlier one still showing is dismissed first.
        dismissProgress();
        progressDialog = createProgressDialog(context, msg);
        progressDialog.show();
    }

    /**
     * 显示正在等待进度小控件，不可取消.
     */
    public static void showProgressNotCancelable(Context context, String msg) {
        dismissProgress();
        progressDialog = createProgressDialog(context, msg);
        // Overrides the cancelable default set in createProgressDialog, so the back key cannot
        // close this one.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 进度条是否显示.
     */
    public static boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Builds the dialog without showing it and without storing it in the static field, so a dialog
     * made by calling this directly is not reached by dismissProgress.
     */
    public static Dialog createProgressDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.progress_dialog_layout, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_loading);
        ImageView hintIcon = (ImageView) v.findViewById(R.id.img_loading);
        TextView tipTextView = (TextView) v.findViewById(R.id.text_loading);

        // 加载动画
        Animation loadingAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_img_anim);
        // 使用ImageView显示动画
        loadingAnimation.setInterpolator(new LinearInterpolator());
        // The linear interpolator set above keeps the spin at a constant speed with no easing
        // between repeats.
        hintIcon.startAnimation(loadingAnimation);

        tipTextView.setText(msg);// 设置加载信息

        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);// 可以用"返回键"取消
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));// 设置布局
        return dialog;
    }

}
