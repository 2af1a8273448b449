/*
 * Dialog window that lists string options under a title bar, with the current choice scrolled to
 * and checked. Picking a different row is forwarded to onItemClick, which does nothing here, so
 * subclasses either override it or replace createContentView entirely. The back arrow and the
 * hardware back key both go through clearStateNotSaved, which only dismisses by default.
 * showProgress and hideProgress share one child progress dialog for subclasses that sync a choice.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.dialog.MessageOnlyDialog;
import com.yf.smart.weloopx.module.base.dialog.WindowDialog;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

public class SelectOptionFragment extends WindowDialog implements
        AdapterView.OnItemClickListener, ConfirmDialogFragment.ConfirmListener {
    protected ListView optionList;
    private String title;
    private String tag;
    /**
     * Empty by default, which gives an empty list.
     */
    private String[] options = {};
    /**
     * Must be set before createContentView runs; it is read when the list is built and in the
     * same-item check.
     */
    private int selectedIndex;
    /**
     * Holds the dialog from the latest showProgress call; a second call replaces the reference.
     */
    private DialogFragment progressDialog;

    protected void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.select_option, null);
        final View titleBar = view.findViewById(R.id.title_bar);
        titleBar.findViewById(R.id.at_edit).setVisibility(View.GONE);
        ((TextView) titleBar.findViewById(R.id.at_tv_title)).setText(title);
        titleBar.findViewById(R.id.at_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStateNotSaved();
            }
        });
        optionList = (ListView) view.findViewById(R.id.option_list);
        OptionAdapter adapter = new OptionAdapter();
        optionList.setAdapter(adapter);
        // Scrolls to and checks the current choice; the check only shows if the list layout sets a
        // choice mode.
        optionList.setSelection(selectedIndex);
        optionList.setItemChecked(selectedIndex, true);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedIndex == position)  //choose the same item, do nothing
                    return;
                SelectOptionFragment.this.onItemClick(parent, view, position, id);
            }
        });
        return view;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only ACTION_DOWN of the back key is handled and consumed, so the dialog's own
                // cancel-on-back does not run and clearStateNotSaved decides what happens; the
                // matching ACTION_UP falls through.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    clearStateNotSaved();
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Hook for subclasses to undo unsaved changes; BackLightFragment only calls through to it.
     */
    protected void clearStateNotSaved() {
        dismissSafely();
    }

    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(R.layout.select_item, parent, false);
            }
            TextView tv = (TextView) view;
            tv.setText(options[position]);
            return view;
        }

    }

    protected void showProgress(String text) {
        // Created in the child fragment manager, so it is tied to this dialog.
        progressDialog = MessageOnlyDialog.showNoAction(getChildFragmentManager(), text);
    }

    protected void hideProgress() {
        LoadingDialog.dismiss(progressDialog);
    }

    @Override
    public void onConfirm(String tag, boolean isConfirmed) {

    }
}
