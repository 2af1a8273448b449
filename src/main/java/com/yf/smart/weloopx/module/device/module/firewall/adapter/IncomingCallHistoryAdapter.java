/*
 * Plain RecyclerView adapter for call history rows, each showing a name or number, an area, a
 * colored sign label and a formatted time. It keeps the list passed to the constructor by
 * reference instead of copying it. createHolder inflates a row, caches its children in a
 * HistoryViewHolder and wires click and long-click to the shared OnCallItemListener. bindItem then
 * fills the row and stores the entity on the root as a tag, which the click handlers read back.
 * Creation, binding and the label helpers are public or protected, so a subclass can replace them.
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
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;

import java.util.ArrayList;
import java.util.List;

public class IncomingCallHistoryAdapter extends RecyclerView.Adapter {

    private String tag = "IncomingCallHistoryAdapter";

    /**
     * Holds the caller's list itself, so edits to that list appear only after the caller notifies
     * the adapter. A null list makes getItemCount and bindItem throw unless a subclass overrides
     * both.
     */
    private List<IncomingCallRecordEntity> entities = new ArrayList<>();
    /**
     * Read once per holder in createHolder, not on each bind. Nothing in this class changes it
     * from true.
     */
    private boolean showTime = true;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Starts as a no-op implementation, so the click handlers can call it before any listener has
     * been set.
     */
    protected OnCallItemListener listener;

    public IncomingCallHistoryAdapter(Context context, List<IncomingCallRecordEntity> entities) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.entities = entities;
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

    /**
     * Also takes effect for rows that already exist, because each click handler reads this field
     * at click time instead of capturing a listener.
     */
    public void setListener(OnCallItemListener l) {
        listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_incoming_call_history, parent, false);
        final HistoryViewHolder holder = new HistoryViewHolder(view);
        holder.root = (RelativeLayout) view.findViewById(R.id.rlParent);
        holder.markView = (ImageView) view.findViewById(R.id.ivMark);
        holder.phoneView = (TextView) view.findViewById(R.id.tvPhoneNum);
        holder.addressView = (TextView) view.findViewById(R.id.tvAddress);
        holder.typeView = (TextView) view.findViewById(R.id.tvPhoneNumType);
        holder.timeView = (TextView) view.findViewById(R.id.tvTime);
        // Visibility is set once when the holder is created, so a later change to showTime would
        // not affect rows already made.
        holder.timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set at the end of bindItem, so this is the entity for the position
                // the holder was most recently bound to. The cast selects the
                // IncomingCallRecordEntity overload of onItemClick.
                IncomingCallRecordEntity entity = (IncomingCallRecordEntity) holder.root.getTag();
                listener.onItemClick(entity);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                IncomingCallRecordEntity entity = (IncomingCallRecordEntity) holder.root.getTag();
                listener.onItemLongClick(entity);
                // Returning true consumes the long press, so a normal click is not also delivered.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        bindItem((HistoryViewHolder) holder0, position);
    }

    public void bindItem(HistoryViewHolder holder, int position) {
        IncomingCallRecordEntity incomingCallRecordEntity = entities.get(position);

        Logger.info(tag, " onBindViewHolder() incomingCallRecordEntity = " + incomingCallRecordEntity.toString());
        // name number 有名称时显示名称，否则显示去掉空格的号码
        String name = incomingCallRecordEntity.getPhoneName();
        String number = incomingCallRecordEntity.getPhoneNum();
        // Example: "12 34" becomes "1234", and a null number becomes "".
        number = TextUtils.isEmpty(number) ? "" : number.replace(" ", "");
        holder.phoneView.setText(TextUtils.isEmpty(name) ? number : name);
        // address
        String address = incomingCallRecordEntity.getBelongArea();
        holder.addressView.setText(getAreaOrDefault(address));
        // sign type, is connected || missedCall
        int signType = incomingCallRecordEntity.getSignType();
        // The connection flag matters only when signType falls outside 1 to 6; see getSignText.
        holder.typeView.setText(getSignText(signType, incomingCallRecordEntity.getIsConnectedPhone()));
        holder.typeView.setTextColor(getSignColor(signType));
        // time
        String time = TimeUtil.formatTimeOrDate(incomingCallRecordEntity.getIncomingDate());
        holder.timeView.setText(time);

        holder.root.setTag(incomingCallRecordEntity);
    }

    /**
     * Both entity types share one interface, so this adapter and its crank-call subclass report
     * clicks through the same listener field. Each adapter calls only the overloads that match the
     * entity it binds.
     */
    public interface OnCallItemListener {
        void onItemClick(IncomingCallRecordEntity entity);
        void onItemClick(IncomingCrankCallEntity entity);
        void onItemLongClick(IncomingCallRecordEntity entity);
        void onItemLongClick(IncomingCrankCallEntity entity);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the list given to the constructor was null.
        return entities.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;

        ImageView markView;
        TextView phoneView;
        TextView addressView;
        TextView typeView;
        TextView timeView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Type 0 maps to text_gray1, and every other value maps to red, including types that
     * getSignText has no label for.
     */
    protected int getSignColor(int signType) {
        return context.getResources().getColor(signType == 0 ? R.color.text_gray1 : R.color.red);
    }

    // 按标记类型取文字，未标记时按是否接通显示
    protected String getSignText(int signType, int isConnected) {
        String signText;
        // Types 1 to 5 and type 6 each pick a fixed label. Any other value, such as 0, falls back
        // to the call outcome: isConnected 0 gives missed_call, and any other value gives in_call.
        // Example: signType 0 with isConnected 1 yields the in_call text.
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
                signText = context.getString(isConnected == 0 ? R.string.missed_call : R.string.in_call);
                break;
        }
        return signText;
    }


    // 号码归属地为空时返回默认文字
    protected String getAreaOrDefault(String area) {
        // Example: null or "" yields the unknown_version resource string, while a non-empty area
        // is returned unchanged.
        area = TextUtils.isEmpty(area) ? context.getString(R.string.unknown_version) : area;
        return area;
    }
}
