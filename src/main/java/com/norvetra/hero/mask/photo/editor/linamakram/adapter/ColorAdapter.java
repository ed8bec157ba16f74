/*
 * Feeds a list of color swatches to an AdapterView-style widget, painting each entry's value as a
 * background color and showing a check mark for entries whose enabled flag is set. setItems copies
 * the given entries into the adapter's own list and asks the widget to redraw. getView builds a
 * row or reuses one, keeping its two image views in a ColorHolder stored as the view's tag.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.model.ValueFlag;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public final class ColorAdapter extends BaseAdapter {
    private Activity activity;
    private String tag = getClass().getSimpleName();
    private LayoutInflater inflater = null;
    private ArrayList<ValueFlag> items = new ArrayList<>();

    public ColorAdapter(Activity activity) {
        this.activity = activity;
        // One inflater is created here and reused for every row.
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ValueFlag getItemAt(int position) {
        return items.get(position);
    }

    /**
     * The entries are copied, so later changes to the caller's list need another setItems call. If
     * colors is null, addAll throws after clear, the error is logged and the adapter is left
     * empty, but notifyDataSetChanged still runs.
     */
    public void setItems(ArrayList<ValueFlag> colors) {
        try {
            items.clear();
            items.addAll(colors);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ColorHolder holder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.row_item_color, null);
            holder = new ColorHolder();

            holder.colorView = (ImageView) view.findViewById(R.id.iv_color);
            holder.selectedView = (ImageView) view.findViewById(R.id.iv_selected);

            view.setTag(holder);
        } else {
            holder = (ColorHolder) view.getTag();
        }

        try {
            // Color.parseColor accepts forms such as #RRGGBB or a named color and throws
            // IllegalArgumentException for anything else. The catch logs the error before the
            // check mark is updated, so the row keeps the background and mark state of whatever
            // item last used the recycled view.
            holder.colorView.setBackgroundColor(Color.parseColor(items.get(position).value));
            if (items.get(position).enabled)
                holder.selectedView.setVisibility(View.VISIBLE);
            else
                holder.selectedView.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return view;
    }

    public class ColorHolder {
        ImageView colorView, selectedView;
    }

}
