/*
 * Shows a loading dialog and asks MessageManager for the messages. On success it shows them and
 * then marks them read on the server. On failure it logs, toasts the mapped error and shows an
 * empty list. The message list is shared by reference with the adapter, so it is changed in place
 * and the adapter is notified. Each row opens MsgDetailActivity with the message's page URL and a
 * title.
 */
package com.yf.smart.weloopx.module.personal.messageNotificaion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.MessageManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.MessageEntity;
import com.yf.smart.weloopx.module.device.activity.MsgDetailActivity;
import com.yf.smart.weloopx.module.personal.widget.PersonalTitleBar;
import com.yf.smart.weloopx.util.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications the server sent in the last two weeks, newest first; a row opens the
 * message's page. Once they are shown they are marked read on the server, which clears the count
 * on the personal tab.
 */
public class MessageNotification extends BaseActivity {

    private static final String TAG = "MessageNotification";

    /**
     * The adapter holds this same list object, so it must be refilled, never replaced.
     */
    private final List<MessageEntity> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message_notification);

        PersonalTitleBar.show(this, R.string.message_notification);

        emptyView = (TextView) findViewById(R.id.tvEmpty);
        RecyclerView listView = (RecyclerView) findViewById(R.id.rvMessages);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter = new MessageAdapter(messages));

        // The text is set before showLoading so the dialog reads "downloading".
        setLoadingText(getString(R.string.downloading));
        showLoading();
        loadMessages();
    }

    private void loadMessages() {
        // The callbacks may arrive off the UI thread, so list and view changes are posted with
        // runOnUiThread.
        MessageManager.getInstance().loadMessages(new ResultCallback<ArrayList<MessageEntity>>() {
            @Override
            public void onSuccess(final ArrayList<MessageEntity> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showMessages(result);
                    }
                });
                // Marking read is asked for right after the display is posted, without waiting for
                // it. If it fails, the messages stay shown.
                markRead();
            }

            @Override
            public void onResult(int code, String message) {
                Logger.error(TAG, "loadMessages, error " + code + ", " + message);
                hideLoading();
                showToast(ErrorMessages.getMessage(MessageNotification.this, code, message));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list makes showMessages show the empty text instead of old
                        // rows.
                        showMessages(new ArrayList<MessageEntity>());
                    }
                });
            }
        });
    }

    /**
     * The outcome is only logged; nothing on screen changes and nothing is retried.
     */
    private void markRead() {
        MessageManager.getInstance().markRead(new CompletionCallback() {
            @Override
            public void onComplete() {
                Logger.debug(TAG, "messages marked read");
            }

            @Override
            public void onResult(int code, String message) {
                Logger.error(TAG, "markRead, error " + code + ", " + message);
            }
        });
    }

    /**
     * Refills the shared list and updates the empty text: 0 messages shows it, and 3 messages
     * hides it and shows three rows.
     */
    private void showMessages(List<MessageEntity> result) {
        messages.clear();
        messages.addAll(result);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads rows by position from the list it was built with, which is the activity's own.
     */
    static class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        private final List<MessageEntity> items;

        MessageAdapter(List<MessageEntity> items) {
            this.items = items;
        }

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            // Captured as final for the click listener. Each bind sets a new listener, so a reused
            // row opens the message it now shows.
            final MessageEntity message = items.get(position);
            holder.timeView.setText(message.getMsgTime());
            holder.contentView.setText(message.getContent());
            // A row opens the message's page, as About us opens its pages.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MsgDetailActivity.class);
                    // MsgDetailActivity gets the page under "URL" and the screen title under
                    // "title".
                    intent.putExtra("URL", message.getPageUrl());
                    intent.putExtra("title", v.getContext().getString(R.string.message_notification));
                    v.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    static class MessageHolder extends RecyclerView.ViewHolder {

        final TextView timeView;
        final TextView contentView;

        /**
         * The time and content views are found once per inflated row, not on every bind.
         */
        MessageHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.tvMsgTime);
            contentView = (TextView) view.findViewById(R.id.tvMsgContent);
        }
    }
}
