/*
 * Shows the app's alert dialogs and short toasts, and keeps at most one dialog from this manager
 * open at a time in currentDialog. Each show method first calls dismissDialog to close the
 * previous dialog, then builds a themed dialog, stores it and shows it. Only after that does it
 * tint the buttons with the APP_COLOR_THEME preference, which defaults to "#424242". The button
 * handlers dismiss the dialog and then start a settings or view intent, finish the activity, or do
 * both. Every failure is passed to Logger.logException rather than thrown to the caller.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.R;

public class AlertDialogManager {
    public String TAG = "AlertDialogManager";
    /**
     * The dialog this manager showed last; dismissDialog sets it back to null, and every show
     * method replaces it.
     */
    private AlertDialog currentDialog;

    /**
     * Shows a message with a single OK button; cancelable controls whether back or an outside
     * touch closes it, and closing it that way never finishes the activity even when finishOnOk is
     * true.
     */
    public void showMessageDialog(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(ImageUtils.getDialogThemeWrapper(activity));
            builder.setMessage(message);
            builder.setCancelable(cancelable);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        if (finishOnOk) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            // The dialog is stored before show() so that a later dismissDialog call can close it.
            this.currentDialog = builder.create();
            this.currentDialog.show();
            // Button tinting has to come after show(), because AlertDialog creates its buttons
            // only when it is first shown and getButton returns null before that. A preference
            // value that Color.parseColor cannot read throws IllegalArgumentException, and the
            // outer catch logs it; the dialog stays open with its default button colors.
            int parseColor = Color.parseColor(ImageUtils.getStringPref(activity, "APP_COLOR_THEME", "#424242"));
            this.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(parseColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Non-cancelable, so the user must pick a button. Settings opens the general system settings,
     * and its result returns to the activity under AppConstants.REQUEST_PERMISSION_SETTINGS;
     * Cancel finishes the activity.
     */
    public void showSettingsDialog(final Activity activity, String title, String message) {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(ImageUtils.getDialogThemeWrapper(activity));
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), AppConstants.REQUEST_PERMISSION_SETTINGS);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        activity.finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            this.currentDialog = builder.create();
            this.currentDialog.show();
            int parseColor = Color.parseColor(ImageUtils.getStringPref(activity, "APP_COLOR_THEME", "#424242"));
            this.currentDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(parseColor);
            this.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(parseColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * When updateType is 2, both Update and Cancel finish the activity after handling the click;
     * any other value leaves the activity running.
     */
    public void showUpdateDialog(final Activity activity, final int updateType, final String updateUrl) {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(ImageUtils.getDialogThemeWrapper(activity));
            builder.setTitle(R.string.app_update_title);
            builder.setMessage(R.string.app_update_msg);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        // A null or empty URL falls back to ShareUtils.openRateUs instead of opening
                        // a link.
                        if (updateUrl != null && updateUrl.length() > 0) {
                            // A failure to launch the URL, such as no app handling the URI, is
                            // logged here, so control still reaches the updateType check below.
                            try {
                                // The result of the viewer comes back to the activity's
                                // onActivityResult with request code 108.
                                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)), 108);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        } else {
                            ShareUtils.openRateUs(activity);
                        }
                        if (updateType == 2) {
                            activity.finish();
                        }
                    } catch (Exception e2) {
                        Logger.logException(e2);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        if (updateType == 2) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            this.currentDialog = builder.create();
            this.currentDialog.show();
            int parseColor = Color.parseColor(ImageUtils.getStringPref(activity, "APP_COLOR_THEME", "#424242"));
            this.currentDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(parseColor);
            this.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(parseColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks for read/write access, with the app's name put into the message string. Allow opens
     * this app's own details page in system settings; Deny only closes the dialog and leaves the
     * activity as it is.
     */
    public void showPermissionDialog(final Activity activity) {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(ImageUtils.getDialogThemeWrapper(activity));
            // String.format fills the first placeholder in allow_permission_read_write with the
            // app_name string.
            builder.setMessage(String.format(activity.getString(R.string.allow_permission_read_write), activity.getString(R.string.app_name)));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Uri.fromParts builds "package:<this package name>", and
                        // ACTION_APPLICATION_DETAILS_SETTINGS uses that data URI to choose which
                        // app's page to open.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, AppConstants.REQUEST_PERMISSION_SETTINGS);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null) {
                        try {
                            dialogInterface.dismiss();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
            this.currentDialog = builder.create();
            this.currentDialog.show();
            int parseColor = Color.parseColor(ImageUtils.getStringPref(activity, "APP_COLOR_THEME", "#424242"));
            this.currentDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(parseColor);
            this.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(parseColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a short toast; an exception, for example when no looper is available on the calling
     * thread, is logged and not thrown.
     */
    public void showToast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses the dialog only if it is still showing, cancels it, and then clears the reference.
     * A second call, or a call when nothing was shown, finds null and does nothing.
     */
    public void dismissDialog() {
        try {
            if (this.currentDialog != null) {
                if (this.currentDialog.isShowing()) {
                    this.currentDialog.dismiss();
                }
                this.currentDialog.cancel();
                this.currentDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
