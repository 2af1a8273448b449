/*
 * Shows a list of blocked-call records in a swipe-menu RecyclerView, with one row per
 * IncomingCallRecordEntity showing a name or number, an area line and a divider. Callers hand a
 * list to setEntities, which copies it into the adapter's own list and refreshes every row. The
 * inflated item view goes through findViews into a BlackViewHolder, and bindItem fills that holder
 * for each position. Each bound row root carries its entity as a tag, and getEntity returns a
 * row's entity by position.
 */
package com.yf.smart.weloopx.module.device.module.firewall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuAdapter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;

import java.util.ArrayList;
import java.util.List;

public class IncomingCallBlackAdapter extends SwipeMenuAdapter {

    private String tag = "IncomingCallHistoryAdapter";

    /**
     * The adapter's own copy of the rows. It starts empty and only setEntities changes its
     * contents, so edits the caller makes to its list after that call do not show up here.
     */
    private List<IncomingCallRecordEntity> entities = new ArrayList<>();
    protected Context context;
    protected LayoutInflater inflater;

    public IncomingCallBlackAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setEntities(List<IncomingCallRecordEntity> entities) {
        // Clearing first means a null or empty argument leaves an empty list rather than the
        // previous rows.
        this.entities.clear();

        if (entities != null && !entities.isEmpty()) {
            this.entities.addAll(entities);
        }

        // A full refresh also rebinds the row that used to be last, so its divider visibility is
        // recomputed when rows are added or removed.
        notifyDataSetChanged();
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_incoming_call_black, parent, false);
        return view;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View parent, int viewType) {
        return findViews(parent, viewType);
    }

    /**
     * layoutId is not read. The holder caches the four child views once so that binding does not
     * repeat the lookups.
     */
    public BlackViewHolder findViews(View contentView, int layoutId) {
        BlackViewHolder holder = new BlackViewHolder(contentView);
        holder.root = (RelativeLayout) contentView.findViewById(R.id.rlParent);
        holder.phoneView = (TextView) contentView.findViewById(R.id.tvPhoneNum);
        holder.addressView = (TextView) contentView.findViewById(R.id.tvAddress);
        holder.divider = contentView.findViewById(R.id.item_line);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        bindItem((BlackViewHolder) holder0, position);
    }

    public void bindItem(BlackViewHolder holder, int position) {
        IncomingCallRecordEntity incomingCallRecordEntity = entities.get(position);

        Logger.info(tag, " onBindViewHolder() incomingCallRecordEntity = " + incomingCallRecordEntity.toString());
        // The divider is hidden only under the final row. With 3 entities, position 2 gets GONE
        // and positions 0 and 1 get VISIBLE.
        holder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        // name number 有名称时显示名称，否则显示去掉空格的号码
        String name = incomingCallRecordEntity.getPhoneName();
        String number = incomingCallRecordEntity.getPhoneNum();
        // Example: "12 34" becomes "1234", and a null or empty number becomes "" rather than null.
        // A non-empty name still takes precedence in the next line.
        number = TextUtils.isEmpty(number) ? "" : number.replace(" ", "");
        holder.phoneView.setText(TextUtils.isEmpty(name) ? number : name);
        // address
        String address = incomingCallRecordEntity.getBelongArea();
        holder.addressView.setText(getAreaOrDefault(address));

        // The tag lets any code holding the row view recover the entity without knowing its
        // position.
        holder.root.setTag(incomingCallRecordEntity);
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    public static class BlackViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;
        TextView phoneView;
        TextView addressView;
        View divider;

        public BlackViewHolder(View itemView) {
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

    /**
     * A null or empty area is replaced by the unknown_version string resource, and any other value
     * passes through unchanged.
     */
    protected String getAreaOrDefault(String area) {
        area = TextUtils.isEmpty(area) ? context.getString(R.string.unknown_version) : area;
        return area;
    }
}
