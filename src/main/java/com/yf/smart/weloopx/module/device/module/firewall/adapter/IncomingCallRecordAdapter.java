/*
 * Swipe-menu adapter for incoming call records. Unlike the blocked list, each row here also shows
 * either a mark icon or a sign label, plus a time. setEntities copies the given records into the
 * adapter's own list and refreshes all rows. findViews caches the row's children in a
 * RecordViewHolder and attaches the click listener, and bindItem fills the row and tags its root
 * with the entity. Clicks go to a plain View.OnClickListener, which receives only the view, so the
 * root's tag is what ties a click to its record.
 */
package com.yf.smart.weloopx.module.device.module.firewall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuAdapter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;

import java.util.ArrayList;
import java.util.List;

public class IncomingCallRecordAdapter extends SwipeMenuAdapter {

    /**
     * The adapter's own copy of the rows. Only setEntities changes its contents, so later edits to
     * the caller's list do not show up here.
     */
    private List<IncomingCallRecordEntity> entities = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read only in findViews, so it reaches only the holders created after it is set. While it is
     * null, rows get no click listener.
     */
    private View.OnClickListener itemClickListener;

    public IncomingCallRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setEntities(List<IncomingCallRecordEntity> entities) {
        this.entities.clear();

        if (entities != null && !entities.isEmpty()) {
            this.entities.addAll(entities);
        }

        // A full refresh rebinds every row, which also recomputes the hidden divider on the new
        // last row.
        notifyDataSetChanged();
    }

    /**
     * Rows already created keep the listener they had, or none, so call this before any rows are
     * created.
     */
    public void setItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

    // 按标记类型取文字，未标记时按是否接通显示
    private String getSignText(int signType, int isConnected) {
        String signText;
        switch (signType) {
            case 1:
                signText = context.getString(R.string.incoming_call_sign_type1_phone);
                break;
            case 2:
                signText = context.getString(R.string.incoming_call_sign_type2_phone);
                break;
            case 3:
                signText = context.getString(R.string.incoming_call_sign_type3_phone);
                break;
            case 4:
                signText = context.getString(R.string.incoming_call_sign_type4_phone);
                break;
            case 5:
                signText = context.getString(R.string.incoming_call_sign_type5_phone);
                break;
            case 6:
                signText = context.getString(R.string.incoming_call_prevent);
                break;
            default:
                // Example: signType 0 with isConnected 0 gives missed_call. In this adapter
                // bindItem never passes 0 or 7 here.
                signText = context.getString(isConnected == 0 ? R.string.missed_call : R.string.in_call);
                break;
        }
        return signText;
    }

    // 号码归属地为空时返回默认文字
    private String getAreaOrDefault(String area) {
        area = TextUtils.isEmpty(area) ? context.getString(R.string.unknown_version) : area;
        return area;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_incoming_call_history, parent, false);
        return view;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View parent, int viewType) {
        return findViews(parent, viewType);
    }


    public RecordViewHolder findViews(View contentView, int layoutId) {
        RecordViewHolder holder = new RecordViewHolder(contentView);
        // One listener instance is shared by every row. The view it receives is this root, which
        // carries the bound entity as its tag.
        holder.root = (RelativeLayout) contentView.findViewById(R.id.call_history_root);
        holder.markView = (ImageView) contentView.findViewById(R.id.ivMark);
        holder.phoneView = (TextView) contentView.findViewById(R.id.tvPhoneNum);
        holder.addressView = (TextView) contentView.findViewById(R.id.tvAddress);
        holder.typeView = (TextView) contentView.findViewById(R.id.tvPhoneNumType);
        holder.timeView = (TextView) contentView.findViewById(R.id.tvTime);
        holder.divider = contentView.findViewById(R.id.item_line);//下划线
        //item点击事件
        if (itemClickListener != null) {
            holder.root.setOnClickListener(itemClickListener);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        bindItem((RecordViewHolder) holder0, position);
    }

    public void bindItem(RecordViewHolder holder, int position) {
        IncomingCallRecordEntity incomingCallRecordEntity = entities.get(position);
        Logger.info("IncomingCallRecordAdapter", " onBindViewHolder() incomingCallRecordEntity = " + incomingCallRecordEntity.toString());
        // With 3 entities, only position 2 hides its divider. Visibility is set on every bind
        // because holders are reused across positions.
        holder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        // address
        String address = incomingCallRecordEntity.getBelongArea();
        holder.addressView.setText(getAreaOrDefault(address));
        // name number 有名称时显示名称，否则显示去掉空格的号码
        String name = incomingCallRecordEntity.getPhoneName();
        String number = incomingCallRecordEntity.getPhoneNum();
        number = TextUtils.isEmpty(number) ? "" : number.replace(" ", "");
        holder.phoneView.setText(TextUtils.isEmpty(name) ? number : name);
        // sign type, is connected || missedCall
        int signType = incomingCallRecordEntity.getSignType();
        // Types 0 and 7 show only the mark icon. Every other type hides the icon and shows a label
        // from getSignText; for example, type 6 shows the incoming_call_prevent text. Both views
        // get their visibility set in each branch because a reused holder may last have shown the
        // other case.
        if (signType == 0 || signType == 7) {
            holder.markView.setVisibility(View.VISIBLE);
            holder.typeView.setVisibility(View.GONE);
        } else {
            holder.markView.setVisibility(View.GONE);
            // The text color is not set here, so the label keeps whatever color the layout gives
            // it.
            holder.typeView.setText(getSignText(signType, incomingCallRecordEntity.getIsConnectedPhone()));
            holder.typeView.setVisibility(View.VISIBLE);
        }
        // time
        String time = TimeUtil.formatTimeOrDate(incomingCallRecordEntity.getIncomingDate());
        holder.timeView.setText(time);

        // The click listener receives this root, so the tag is how it finds the clicked record.
        holder.root.setTag(incomingCallRecordEntity);
    }

    static class RecordViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;

        ImageView markView;
        TextView phoneView;
        TextView addressView;
        TextView typeView;
        TextView timeView;
        View divider;

        RecordViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size-1.
     */
    public IncomingCallRecordEntity getEntity(int position) {
        if (entities == null) {
            return null;
        }
        return entities.get(position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of throwing when the list is null.
        return entities == null ? 0 : entities.size();
    }
}
