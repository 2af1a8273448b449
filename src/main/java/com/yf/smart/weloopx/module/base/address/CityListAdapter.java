/*
 * Adapts a list of city entities for a sticky-header list with a section bar. Rows are grouped by
 * the upper-cased first letter of getFirstChar: getHeaderId turns that letter into a char code
 * used as the group id, getHeaderView shows the letter, and getView hides the divider on the last
 * row of each group. The constructor builds, once, a map from letter to list position, and
 * getPositionForSection serves that map to the section bar.
 */
package com.yf.smart.weloopx.module.base.address;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.stickylistheaders.SectionIndexProvider;
import com.yf.lib.ui.views.stickylistheaders.StickyListHeadersAdapter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends BaseAdapter implements SectionIndexProvider, StickyListHeadersAdapter {
    private final LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list and keeps that list itself, so later
     * changes to it reach getItem but not count.
     */
    private List<ChinaCityEntity> cities = new ArrayList<>();
    /**
     * Letter to position for section jumps: '#' maps to 0, and each letter maps to one past the
     * index of its first city.
     */
    private HashMap<String, Integer> indexMap = new HashMap<>();
    /**
     * Size of the list when the adapter was built; getCount and the divider check in getView both
     * use it.
     */
    private int count;
    private String logTag = "CitySelectorAdapter";

    public CityListAdapter(Context context, List<ChinaCityEntity> cities) {
        this.cities.clear();
        this.cities = cities;
        inflater = LayoutInflater.from(context);
        indexMap.put("#", 0);
        this.count = cities.size();
        Logger.info(logTag, "城市列表中数据数量 = " + count);
        // Only the first city of each letter is recorded. For first chars a, b, b at indexes 0, 1,
        // 2 the map becomes {#=0, A=1, B=2}, and a city with an empty first char adds no entry.
        for (int i = 0; i < count; i++) {
            String firstChar = cities.get(i).getFirstChar();
            if (!TextUtils.isEmpty(firstChar)) {
                final String s = firstChar.toUpperCase().substring(0, 1);
                if (!indexMap.containsKey(s)) {
                    indexMap.put(s, i + 1);
                }
            }
        }
        Logger.info(logTag, "CitySelectorAdapter: indexMap = " + indexMap);
    }


    @Override
    public int getCount() {
        return count;
    }


    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        ChinaCityEntity data = cities.get(position);
        // The id is the hash of getAllChar, so rows with equal values share an id.
        return data.getAllChar().hashCode();
    }

    @Override
    public int getPositionForSection(String section) {
        // With an empty list every section gives -1, including '#'.
        if (cities.size() == 0) {
            return -1;
        }
        if (indexMap.containsKey(section)) {
            return indexMap.get(section);
        }
        return -1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.city_list_item_city, viewGroup, false);
            viewHolder = new ItemViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.tvName);
            viewHolder.dividerView = view.findViewById(R.id.divider_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) view.getTag();
        }

        ChinaCityEntity item = cities.get(i);
        viewHolder.nameText.setText(item.getCity());
        // The divider shows only between two rows of the same letter. For A, A, B it is visible on
        // the first row, gone on the second because the next group differs, and gone on the last
        // row.
        long curSectionId = getHeaderId(i);
        if (i + 1 < count) {
            long nextSectionId = getHeaderId(i + 1);
            if (nextSectionId != curSectionId) {
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.dividerView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        if (i < 0) {
            return 0;
        }
        // Out-of-range positions still return an id: a negative one gives 0, and one past the end
        // gives size minus one.
        if (i >= cities.size()) {
            return cities.size() - 1;
        }
        ChinaCityEntity item = cities.get(i);
        // Null items and empty first chars fall into group 0, and getHeaderView shows their raw
        // empty or null value.
        if (item == null) {
            return 0;
        }
        String s = item.getFirstChar();
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        s = s.toUpperCase();
        // The id is the char code of the upper-cased letter, so first char 'b' becomes 'B', id 66,
        // and all rows starting with b or B share one header.
        return s.charAt(0);
    }


    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderViewHolder headerViewHolder;
        if (view == null) {
            headerViewHolder = new HeaderViewHolder();
            view = inflater.inflate(R.layout.city_list_header, viewGroup, false);
            headerViewHolder.sectionText = (TextView) view.findViewById(R.id.tvSection);
            view.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) view.getTag();
        }
        ChinaCityEntity item = cities.get(i);

        // Applies the same empty check as getHeaderId before upper-casing getFirstChar.
        String char1 = item.getFirstChar();
        String titleHeader = char1;
        if (!TextUtils.isEmpty(char1)) {
            titleHeader = char1.toUpperCase().substring(0, 1);
        }
        headerViewHolder.sectionText.setText(titleHeader);
        return view;

    }

    /**
     * Kept in the tag of a recycled row so getView can skip findViewById.
     */
    private class ItemViewHolder {
        TextView nameText;
        View dividerView;
    }

    private class HeaderViewHolder {
        TextView sectionText;
    }

}
