/*
 * Turns UI requests into Message objects and carries them out when the handler processes them, on
 * the thread whose Looper it was created on: progress dialogs, toasts, OK alerts and enabling or
 * disabling views. Each send method fills what, arg1, arg2 and obj in a fixed layout that the
 * matching handleMessage branch reads back, so sender and receiver must agree on that layout. The
 * single progressDialog field is shared state: showProgressDialog sets it, update and dismiss act
 * on it, and ViewController reads it through getProgressDialog.
 */
package com.caldeto.rcmobile.view.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * This custom Handler defines the default behavior used by any ViewController. <br/>
 * <br/>
 * Each default behavior has an Integer code defined. <br/>
 * Additionally, this Handler provides sendingMessage facility for each default behavior, so it allows other elements to
 * call these default behaviors.
 */
public class DefaultCustomHandler extends Handler {

	public static final int SHOW_PROGRESS_DIALOG = 1;

	public static final int DISMISS_PROGRESS_DIALOG = 2;

	public static final int MAKE_TEXT_TOAST = 3;

	public static final int UPDATE_PROGRESS_DIALOG = 4;

	public static final int SHOW_OK_ALERT_DIALOG = 5;

	public static final int ENABLE_VIEW = 6;

	public static final int DISABLE_VIEW = 7;

	/**
	 * Holds only the latest dialog shown; showing a second one replaces the reference without
	 * dismissing the first.
	 */
	private ProgressDialog progressDialog;

	private final Context context;

	public DefaultCustomHandler(Context context) {
		this.context = context;
	}

	public void sendShowProgressDialogMsg(int titleId, int messageId,
			Object... messageFormatArgs) {
		doWithProgessDialog(SHOW_PROGRESS_DIALOG, titleId, messageId, messageFormatArgs);
	}

	public void sendUpdateProgressDialogMsg(int messageId,
			Object... messageFormatArgs) {
		// Title id 0 fills arg1, but updateProgressDialog reads only arg2 and obj.
		doWithProgessDialog(UPDATE_PROGRESS_DIALOG, 0, messageId,
				messageFormatArgs);
	}

	private void doWithProgessDialog(int what, int titleId, int messageId,
			Object... messageFormatArgs) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = titleId;
		msg.arg2 = messageId;
		msg.obj = messageFormatArgs;
		sendMessage(msg);
	}

	public void sendDismissProgressDialogMsg() {
		sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}

	public void sendMakeTextToastMsg(int messageId, int duration,
			Object... messageFormatArgs) {
		Message msg = Message.obtain();
		msg.what = MAKE_TEXT_TOAST;
		msg.arg1 = messageId;
		// arg2 carries the Toast duration, such as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		msg.arg2 = duration;
		msg.obj = messageFormatArgs;
		sendMessage(msg);
	}

	public void sendShowOkAlertMsg(int titleId, int messageId,
			Object... messageFormatParams) {
		Message msg = Message.obtain();
		msg.what = SHOW_OK_ALERT_DIALOG;
		// Uses the constructor without an image id, so imageId stays null.
		msg.obj = new AlertDialogParamHolder(titleId, messageId,
				messageFormatParams);
		sendMessage(msg);
	}

	public void sendEnableViewMsg(View view) {
		Message msg = Message.obtain();
		msg.what = ENABLE_VIEW;
		msg.obj = view;
		sendMessage(msg);
	}

	public void sendDisableViewMsg(View view) {
		Message msg = Message.obtain();
		msg.what = DISABLE_VIEW;
		msg.obj = view;
		sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_PROGRESS_DIALOG:
			showProgressDialog(msg);
			break;
		case UPDATE_PROGRESS_DIALOG:
			updateProgressDialog(msg);
			break;
		case DISMISS_PROGRESS_DIALOG:
			dismissProgressDialog();
			break;
		case MAKE_TEXT_TOAST:
			makeTextToast(msg);
			break;
		case SHOW_OK_ALERT_DIALOG:
			showOkAlertDialog(msg);
			break;
		case ENABLE_VIEW:
			enableView(msg);
			break;
		case DISABLE_VIEW:
			disableView(msg);
			break;
		default:
			// Any what code outside 1 to 7 throws on the handler's thread instead of being
			// ignored.
			throw new  IllegalStateException(String.format("Invalid message code: %s", msg.what));
		}
	}

	protected void disableView(Message msg) {
		// A null or non-View obj is skipped without error.
		if (msg.obj instanceof View) {
			((View) msg.obj).setEnabled(false);
		}
	}

	protected void enableView(Message msg) {
		if (msg.obj instanceof View) {
			((View) msg.obj).setEnabled(true);
		}
	}

	protected void showOkAlertDialog(Message msg) {
		AlertDialogParamHolder params = (AlertDialogParamHolder) msg.obj;
		// Alert dialog properties and behavior
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The title is passed as a resource id, while the message is resolved here so the stored
		// params can be formatted into it.
		builder.setTitle(params.getTitleId());
		builder.setMessage(context.getString(params.getMessageId(),
				params.getMessageFormatParams()));
		builder.setCancelable(false);

		// The button only closes the dialog; because setCancelable(false) blocks the back key, it
		// is the only way to close it.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				return; // close dialog
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void makeTextToast(Message msg) {
		String message = context.getString(msg.arg1, (Object[]) msg.obj);
		Toast.makeText(context, message, msg.arg2).show();
	}

	protected void updateProgressDialog(Message msg) {
		// An update that arrives before any dialog has been shown is dropped.
		if (progressDialog != null) {
			String message = context.getString(msg.arg2, (Object[]) msg.obj);
			try {
				progressDialog.setMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("CaldeTo", "Could not update progress dialog. Msg: "
						+ e.getMessage());
			}
		}
	}

	protected void showProgressDialog(Message msg) {
		// Both strings are resolved before the try, so a bad resource id is not caught here and
		// propagates out of handleMessage.
		String title = context.getString(msg.arg1);
		String message = context.getString(msg.arg2, (Object[]) msg.obj);
		try {
			progressDialog = ProgressDialog.show(context, title, message);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("CaldeTo", "Could not show progress dialog. Msg: "
					+ e.getMessage());
		}
	}

	protected void dismissProgressDialog() {
		try {
			// If no dialog has been shown, progressDialog is null and the exception is logged by
			// the catch instead of being thrown.
			progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("CaldeTo", "Could not dismiss progress dialog. Msg: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns true if progress bar is showing. Otherwise, returns false.
	 */
	public boolean isShowingProgressBar() {
		// The field is not cleared on dismiss, so isShowing is what reports a dismissed dialog as
		// gone.
		return progressDialog != null && progressDialog.isShowing();
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}
}
