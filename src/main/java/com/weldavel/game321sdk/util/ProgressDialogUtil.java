/*
 * Shows Android progress and alert dialogs. An instance wraps one ProgressDialog that the back key
 * can cancel but a touch outside cannot, with setters for title, message and a cancel button to
 * use before show and dismiss. The static helpers build a one-off loading dialog or a one-button
 * alert.
 */
package com.weldavel.game321sdk.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogUtil {
    Context context;
    ProgressDialog mProgressDialog;

    public ProgressDialogUtil(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(true);//是否可取消
        mProgressDialog.setCanceledOnTouchOutside(false);//外部点击
    }

    public void setTitle(String title){
        mProgressDialog.setTitle(title);
    }

    public void setMessage(String message){
        mProgressDialog.setMessage(message);
    }

    /**
     * The negative button cancels rather than dismisses, so any cancel listener on the dialog also
     * runs.
     */
    public void setCancelButton(String text){
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mProgressDialog.cancel();
            }
        });
    }

    public void show() {
        mProgressDialog.show();
    }

    public void dismiss() {
        mProgressDialog.dismiss();
    }


    /**
     * loadingHint is a string resource ID; the user cannot close this dialog, so the caller must
     * keep the returned dialog and dismiss it.
     */
    public static ProgressDialog showProgressView(Context context, int loadingHint) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(loadingHint));
        progressDialog.setCancelable(false);//是否可取消
        progressDialog.setCanceledOnTouchOutside(false);//外部点击
        progressDialog.show();
        return progressDialog;
    }

    /**
     * title and button are string resource IDs; the empty click listener still lets the positive
     * button close the alert.
     */
    public static void showDialog(Context context, int title, String content, int button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(content)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
