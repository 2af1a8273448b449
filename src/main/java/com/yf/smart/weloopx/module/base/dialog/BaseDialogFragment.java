/*
 * Base for dialog fragments whose subclass supplies the content view. onCreateDialog shows an
 * AlertDialog, makes its window transparent, installs that view, applies the optional "cancelable"
 * argument and then calls the onDialogCreated hook. The other helpers run UI work only while the
 * host activity is alive, show centered toasts, dismiss while allowing state loss, find callbacks
 * on the parent fragment or the activity, and check the network.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.log.Logger;

import java.lang.reflect.Method;

public abstract class BaseDialogFragment extends DialogFragment {

	/**
	 * Set in onAttach and never cleared here, so it can outlive detachment; it is null before the
	 * first attach.
	 */
	Activity activity;

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.activity = activity;
	}

	protected void makeWindowTransparent(Window window) {
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	protected void fillWindow(Window window) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Copying the current attributes first keeps every setting except the size, which is then
		// forced to fill the screen.
		params.copyFrom(window.getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}

	protected abstract android.view.View createContentView();
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		activity.setTitle("");
		View v = createContentView();
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		try {
			// If showing throws, the error is logged and the bare dialog is returned without the
			// transparent window, content view, cancel settings or onDialogCreated hook.
			dialog.show();				
		} catch (Throwable tr) {

			Logger.debug("BaseDialogFragment", Log.getStackTraceString(tr));
			return dialog;
		}
		Window w = dialog.getWindow();
		makeWindowTransparent(w);
		w.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		Bundle arg = getArguments();
		if (arg != null) {
			// A missing key means cancelable; with no arguments at all, the fragment's cancelable
			// setting is left unchanged.
			boolean cancelable = arg.getBoolean("cancelable", true);
			setCancelable(cancelable);
		}
		onDialogCreated(dialog);
		return dialog;
	}

	protected void onDialogCreated(Dialog dialog) {
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		clearStateNotSaved();
	}

	// Resets the manager's saved-state flag via reflection so later transactions do not throw.
	private void clearStateNotSaved() {
		FragmentManager manager = getFragmentManager();
		if (manager == null) {
			return;
		}
		try {
			// getMethod finds only public methods; any lookup or invoke failure is logged and
			// ignored.
			Method m = manager.getClass().getMethod("noteStateNotSaved");
			m.invoke(manager);
		} catch (Throwable throwable) {
			Logger.debugThrowable("BaseDialogFragment", throwable);
		}
	}
	
	protected void showToast(final String message) {
		try {
			// Returns early when the fragment is not added or has no activity, then posts the
			// toast to the UI thread so callers on any thread can use it.
			if (!isAdded()) {
				return;
			}
			final Activity currentActivity = getActivity();
			if (currentActivity == null) { 
				return;
			}
			currentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast toast = Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
			
		} catch (Throwable tr) {
			Logger.infoAndRecord("BaseDialogFragment", "showToast, Throwable : " + tr);
		}
	}
	
	protected void postToast(final int messageId){
		runOnUiThreadIfAlive(new Runnable() {

			@Override
			public void run() {
				showToast(messageId);
			}
		});
	}

	protected void showToast(final int messageId) {
		try {
			// Reached through postToast on the UI thread, this uses the activity field from
			// onAttach and its application context; any failure, including a null field, is only
			// recorded.
			Toast toast = Toast.makeText(activity.getApplicationContext(), getString(messageId), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
 			toast.show();
		} catch (Throwable tr) {
			Logger.writeRecord(Log.getStackTraceString(tr));
		}
	}
	
	protected void dismissSafely(){
		runOnUiThreadIfAlive(new Runnable() {
			@Override
			public void run() {
				try{
					// Allowing state loss avoids the exception that a normal dismiss throws after
					// the host has saved its state.
					dismissAllowingStateLoss();
				}catch (Throwable tr){
					Logger.writeRecord(Log.getStackTraceString(tr));
				}
			}
		});
	}

	protected void showToastAndDismiss(final String message){
		runOnUiThreadIfAlive(new Runnable() {
			@Override
			public void run() {
				try {

					Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					dismissAllowingStateLoss();
				} catch (Throwable tr) {
					Logger.writeRecord(Log.getStackTraceString(tr));
				}
			}
		});
	}

	protected void runOnUiThreadIfAlive(Runnable runnable){
		Activity activity = getActivity();
		if(activity == null){
			return;
		}
		// The runnable is dropped silently when the activity is gone or destroyed.
		if(activity.isDestroyed()){
			return;
		}
		activity.runOnUiThread(runnable);
	}

	/**
	 * Tries the parent fragment first, then the activity; returns null when neither implements
	 * the type.
	 */
	protected <T> T getInterface(Class<T> type){
		T t = null;
		try{
			// Casting null yields null, so a missing parent fragment falls through to the
			// activity, which is returned if it implements the type.
			t = type.cast(getParentFragment());
		}catch (ClassCastException e){
			Logger.infoAndRecord("BaseDialogFragment", "getInterface, getParentFragment ClassCastException : " + e);
		}
		if(t != null){
			return t;
		}
		try{
			t = type.cast(getActivity());
		}catch (ClassCastException e){
			Logger.infoAndRecord("BaseDialogFragment", "getInterface, getActivity ClassCastException : " + e);
		}
		return t;
	}

	protected final String getStringSafe(final int resId){
		try{
			return getString(resId);
		}catch(Throwable t){

		}
		// Any failure, such as being detached, yields an empty string.
		return "";
	}

	public boolean isNetworkAvailable(){
		// Uses the app-wide context, so it works even when this fragment is detached; with no
		// active network it returns false.
		ConnectivityManager connectivityManager = (ConnectivityManager)AppPreferences.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
	}

	protected void logInfo(String s){
		Logger.errorAndRecord("BaseDialogFragment", s);
	}
}
