/*
 * Feeds a ListView from a list of Baidu PoiInfo places, keeping the caller's list itself rather
 * than a copy; setPosition records the picked row and redraws, and getView paints only that row
 * with the selected colour.
 */
package com.telnebex.baidumap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 说明：地址列表，每行名称和地址，选中的一行高亮
 */
public class MapAdapter extends BaseAdapter {
    private final Context context;
    private final List<PoiInfo> list;
    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until
     * setPosition is called.
     */
    private int position;

    public MapAdapter(Context context, List<PoiInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setPosition(int position) {
        this.position = position;
        // Without this, rows already on screen would keep the old highlight until they are bound
        // again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PoiInfo getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; its texts and background are all overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_location, parent, false);
        }
        PoiInfo info = list.get(i);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.name);
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(info.address);
        // Every row sets its background, so a recycled row that was highlighted goes back to
        // transparent.
        convertView.setBackgroundResource(i == position ? R.color.selected : android.R.color.transparent);
        return convertView;
    }
}
