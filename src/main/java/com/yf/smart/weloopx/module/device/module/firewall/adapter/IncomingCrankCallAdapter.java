/*
 * Shows crank-call entries by reusing the call history row layout and holder, but reads from its
 * own list of IncomingCrankCallEntity instead of the superclass's record list. It passes null as
 * the superclass list and overrides both methods that read that list, getItemCount and bindItem,
 * so the inherited list is never touched. Clicks and long clicks read the entity tagged on the row
 * root and call the crank-call overloads of the shared OnCallItemListener. That listener stays a
 * no-op until setListener is called.
 */
package com.yf.smart.weloopx.module.device.module.firewall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;

import java.util.List;

public class IncomingCrankCallAdapter extends IncomingCallHistoryAdapter {

    /**
     * Kept by reference, so caller edits appear only after the caller notifies the adapter. A null
     * list makes getItemCount throw.
     */
    private List<IncomingCrankCallEntity> crankCalls;

    public IncomingCrankCallAdapter(Context context, List<IncomingCrankCallEntity> crankCalls) {
        super(context,null);
        this.crankCalls = crankCalls;
        this.context = context;
        // Replaces the superclass default with another no-op, so clicks before setListener do
        // nothing.
        listener = new OnCallItemListener() {
            @Override
            public void onItemClick(IncomingCallRecordEntity entity) {
            }

            @Override
            public void onItemClick(IncomingCrankCallEntity entity) {
            }

            @Override
            public void onItemLongClick(IncomingCallRecordEntity entity) {
            }

            @Override
            public void onItemLongClick(IncomingCrankCallEntity entity) {
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_incoming_call_history, parent, false);
        final HistoryViewHolder holder = new HistoryViewHolder(view);
        holder.root = (RelativeLayout) view.findViewById(R.id.rlParent);
        holder.markView = (ImageView) view.findViewById(R.id.ivMark);
        holder.phoneView = (TextView) view.findViewById(R.id.tvPhoneNum);
        holder.addressView = (TextView) view.findViewById(R.id.tvAddress);
        holder.typeView = (TextView) view.findViewById(R.id.tvPhoneNumType);
        holder.timeView = (TextView) view.findViewById(R.id.tvTime);
        // The time row is always hidden here, whatever showTime holds, although bindItem still
        // fills in its text.
        holder.timeView.setVisibility(View.GONE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindItem tags the root with an IncomingCrankCallEntity, so this cast selects the
                // crank overload of onItemClick.
                IncomingCrankCallEntity entity = (IncomingCrankCallEntity) holder.root.getTag();
                listener.onItemClick(entity);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                IncomingCrankCallEntity entity = (IncomingCrankCallEntity) holder.root.getTag();
                listener.onItemLongClick(entity);
                // Returning true consumes the long press, so no normal click follows.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        bindItem((HistoryViewHolder) holder0, position);
    }

    @Override
    public void bindItem(HistoryViewHolder holder, int position) {
        IncomingCrankCallEntity entity = crankCalls.get(position);

        // name number 有名称时显示名称，否则显示号码
        String name = entity.getName();
        String number = entity.getNumber();
        // Unlike the record adapters, the number is shown as stored, with any spaces kept.
        holder.phoneView.setText(TextUtils.isEmpty(name) ? number : name);
        // address
        String address = entity.getAddress();
        holder.addressView.setText(getAreaOrDefault(address));
        // sign type, is connected || missedCall
        int type = entity.getType();
        // Passing 0 as the connection flag means any type outside 1 to 6 falls back to
        // missed_call. Type 0 also gets the gray color and all other types get red; for example,
        // type 3 shows the type3 label in red.
        holder.typeView.setText(getSignText(type, 0));
        holder.typeView.setTextColor(getSignColor(type));
        // time
        String time = TimeUtil.formatTimeOrDate(entity.getDate());
        holder.timeView.setText(time);

        // The click handlers in createHolder read this tag back to report the entity.
        holder.root.setTag(entity);
    }

    @Override
    public int getItemCount() {
        return crankCalls.size();
    }

}
