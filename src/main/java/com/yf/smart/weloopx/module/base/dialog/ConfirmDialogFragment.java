/*
 * Builds a two-button confirm dialog from an argument bundle and reports the user's choice to a
 * ConfirmListener as onConfirm(key, boolean). The static show helpers fill the bundle with the
 * dialog key, the message, an optional title, a layout id under "1", button visibility flags and
 * button texts, then show the fragment through LoadingDialog. createContentView reads the bundle
 * back, inflates the layout, wires the buttons and fills in the title and message. The actionTaken
 * flag, set by either button, links the click handlers to onDetach, so a detach without a click
 * reports false once.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

public class ConfirmDialogFragment extends BaseDialogFragment {
	/**
	 * Set by ConfirmDialogBuilder before the dialog is shown, or looked up through getInterface in
	 * createContentView while still null.
	 */
	private ConfirmListener listener;
	private String key;
	private TextView titleView;
	private TextView messageView;
	private String title;
	private String message;
	private String leftButtonText;
	private String rightButtonText;
	/**
	 * Becomes true once either button is clicked; onDetach reads it so that it does not send a
	 * second onConfirm.
	 */
	private boolean actionTaken = false;
	/**
	 * Read from argument "4"; when true it swaps the boolean that each button reports.
	 */
	private boolean changeSwitch = false;
	private boolean textHorizontal = true;

	public static void showWithButtons(FragmentManager fragmentManager,
			String key, String s, boolean showRightButton,boolean showLeftButton) {

		Bundle bundle = new Bundle();
		bundle.putString("ConfirmFragment", key);
		bundle.putString("message", s);
		bundle.putBoolean("IS_SHOW_RIGHT_BUTTON", showRightButton);
		bundle.putBoolean("IS_SHOW_LEFT_BUTTON",showLeftButton);
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setArguments(bundle);

		// Every helper shows the dialog under the tag "ConfirmFragment" whatever the key is, so
		// the key reaches the listener only through the arguments.
		LoadingDialog.show(fragment, fragmentManager, "ConfirmFragment");
	}

	public static void showWithButtonTexts(FragmentManager fragmentManager,
			String dialogTag, String s, String negativeButtonText, String positiveButtonText,int layoutId) {

		Bundle bundle = new Bundle();
		bundle.putString("ConfirmFragment", dialogTag);
		bundle.putString("message", s);
		// createContentView maps layout ids 0 and 7; any other value is inflated directly as a
		// layout resource id.
		bundle.putInt("1",layoutId);
		// A null text here falls back to the default text in createContentView, because
		// Bundle.getString with a default returns that default for a null value.
		bundle.putString("LEFT_BUTTON_TEXT", negativeButtonText);
		bundle.putString("RIGHT_BUTTON_TEXT", positiveButtonText);
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setArguments(bundle);

		LoadingDialog.show(fragment, fragmentManager, "ConfirmFragment");
	}

	public static void showWithTitle(FragmentManager fragmentManager,
			String key, String title, String content,
			String negativeButtonText, String positiveButtonText,int layoutId) {
		Bundle bundle = new Bundle();
		bundle.putString("ConfirmFragment", key);
		bundle.putString("title", title);
		bundle.putString("message", content);
		bundle.putInt("1",layoutId);
		bundle.putString("LEFT_BUTTON_TEXT", negativeButtonText);
		bundle.putString("RIGHT_BUTTON_TEXT", positiveButtonText);
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setArguments(bundle);
		LoadingDialog.show(fragment, fragmentManager, "ConfirmFragment");
	}
	
	public static void showFull(FragmentManager fragmentManager,
			String key, String title, String content,int layoutId,
			boolean showRightButton,boolean showLeftButton,String rightText) {
		Bundle bundle = new Bundle();
		bundle.putString("ConfirmFragment", key);
		bundle.putString("message", content);
		bundle.putString("title", title);
		bundle.putInt("1",layoutId);
		bundle.putBoolean("IS_SHOW_RIGHT_BUTTON", showRightButton);
		bundle.putBoolean("IS_SHOW_LEFT_BUTTON",showLeftButton);
		bundle.putString("RIGHT_BUTTON_TEXT",rightText);
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setArguments(bundle);
		LoadingDialog.show(fragment, fragmentManager, "ConfirmFragment");
	}
	
	public static void showWithLayout(FragmentManager fragmentManager,
			String key,String content,int layoutId,boolean showRightButton,boolean showLeftButton) {
		Bundle bundle = new Bundle();
		bundle.putString("ConfirmFragment", key);
		bundle.putString("message", content);
		bundle.putInt("1",layoutId);
		bundle.putBoolean("IS_SHOW_RIGHT_BUTTON", showRightButton);
		bundle.putBoolean("IS_SHOW_LEFT_BUTTON",showLeftButton);
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setArguments(bundle);
		LoadingDialog.show(fragment, fragmentManager, "ConfirmFragment");
	}

	public static void showWithRightText(FragmentManager fm,String key, String msg,
			String rightText ,boolean showLeftButton) {
		Bundle bundle = new Bundle();
		bundle.putString("ConfirmFragment", key);
		bundle.putString("message", msg);
		bundle.putInt("1",R.layout.confirm_dialog);
		// The right button is always shown here; only the left one is optional.
		bundle.putBoolean("IS_SHOW_RIGHT_BUTTON", true);
		bundle.putBoolean("IS_SHOW_LEFT_BUTTON",showLeftButton);
		bundle.putString("RIGHT_BUTTON_TEXT",rightText);
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setArguments(bundle);
		LoadingDialog.show(fragment, fm, "ConfirmFragment");
	}
	
	protected void setListener(ConfirmListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected View createContentView() {

		Bundle bundle = getArguments();
		key = bundle.getString("ConfirmFragment");
		title = bundle.getString("title","");
		message = bundle.getString("message");
		textHorizontal = bundle.getBoolean("textHorizontal",true);

		int layoutId = bundle.getInt("1",0);
		// 0 means the default layout, 7 selects the alternate one
		if(layoutId == 0) {
			layoutId = R.layout.confirm_dialog;
		}else if(layoutId == 7) {
			layoutId = R.layout.confirm_dialog2;
		}
		// A button is shown unless its flag is explicitly false, so helpers that pass only texts
		// get both buttons.
		boolean showRightButton = bundle.getBoolean("IS_SHOW_RIGHT_BUTTON",true);
		boolean showLeftButton = bundle.getBoolean("IS_SHOW_LEFT_BUTTON",true);
		changeSwitch = bundle.getBoolean("4",false);
		Logger.info("ConfirmFragment", "  isChangeSwitch = "+changeSwitch);

		// The lookup runs only when some button can call the listener. A failed lookup is logged
		// and leaves the listener null, so clicks then only dismiss the dialog.
		if ((showRightButton||showLeftButton) && listener == null) {
			try {
				listener = getInterface(ConfirmListener.class);

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		LayoutInflater localLayoutInflater = getActivity()
				.getLayoutInflater();

		View localView = localLayoutInflater.inflate(layoutId, null);
		titleView = (TextView) localView.findViewById(R.id.rv_tv_title);

		TextView rightButton = (TextView) localView
				.findViewById(R.id.rv_tv_sure);
		// device_name is optional in the layout; it is hidden together with the left button.
		View device_name = localView.findViewById(R.id.cdv_tv_device_name);
		if (rightButton != null) {
			if(!showRightButton) {
				rightButton.setVisibility(View.GONE);
			}else {
				rightButtonText = bundle.getString("RIGHT_BUTTON_TEXT",
						"\u786e\u8ba4");
				rightButton.setText(rightButtonText);
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Set before the listener is notified, so the later onDetach sees that a
						// button answered and does not call onConfirm again.
						actionTaken = true;
						if (listener != null) {
							// The right button reports true unless changeSwitch is set. With
							// changeSwitch false, right sends true and left sends false; with
							// changeSwitch true, both values are inverted.
							listener.onConfirm(key, !changeSwitch);
						}

						dismissSafely();
					}
				});
			}
		}

		TextView leftButton = (TextView) localView
				.findViewById(R.id.rv_tv_cancel);

		if (leftButton != null) {
			if(!showLeftButton) {
				leftButton.setVisibility(View.GONE);
				if (device_name != null) {
					device_name.setVisibility(View.GONE);
				}
			}else {

				leftButtonText = bundle.getString("LEFT_BUTTON_TEXT",
						"\u8fd4\u56de");
				leftButton.setText(leftButtonText);
				leftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionTaken = true;
						if (listener != null) {
							listener.onConfirm(key, changeSwitch);
						}

						dismissSafely();
					}
				});
			}
		}

		// The divider between the buttons is hidden when either button is hidden; layouts without
		// a divider are tolerated.
		if(!showLeftButton || !showRightButton) {
			View verticalLine = localView.findViewById(R.id.ad_view_ver_line);
			if(verticalLine != null ) {
				verticalLine.setVisibility(View.GONE);
			}
		}
		messageView = (TextView) localView.findViewById(R.id.rv_tv_msg);
		// Lets a long message scroll inside its TextView.
		messageView.setMovementMethod(new ScrollingMovementMethod());

		updateTitle();
		updateMessage();
		return localView;
	}

	/**
	 * The title stays hidden when title is null or empty, and the title defaults to "" when
	 * absent.
	 */
	private void updateTitle() {
		// The view is hidden first, so an empty title leaves it gone whatever the layout declares.
		titleView.setVisibility(View.GONE);

		if (TextUtils.isEmpty(title)) {
			return;
		}

		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	private void updateMessage() {
		if (messageView == null)
			return;
		// A null message hides the view, but an empty string still shows it, unlike the title.
		if (message == null) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}

		// textHorizontal defaults to true; only a false value in the arguments switches the
		// message to left gravity, otherwise the layout's gravity is kept.
		if(!textHorizontal) {
			messageView.setGravity(Gravity.LEFT);
		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Detaching without a button press (back key, outside tap, activity teardown other than a
		// configuration change) counts as a negative answer, so the listener gets exactly one onConfirm.
		if (!actionTaken && (listener != null)
				&& !(getActivity() != null && getActivity().isChangingConfigurations())) {
			listener.onConfirm(key,false);
		}
	}

	/**
	 * Receives the dialog key and a boolean: by default true for the right button, and false for
	 * the left button and for a detach without a click.
	 */
	public interface ConfirmListener {
		void onConfirm(String key, boolean changeSwitch);
	}
}
