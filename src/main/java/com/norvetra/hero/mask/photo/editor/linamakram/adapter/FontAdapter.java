/*
 * Feeds a list of font previews to an AdapterView-style widget, drawing "Aa" in each entry's
 * typeface and showing a marker for entries whose active flag is set. setItems replaces the
 * adapter's own copy of the entries and asks the widget to redraw. getView inflates row_item_text
 * only when no recycled view is given, and keeps the looked-up views in a FontHolder stored as the
 * tag.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.model.TitleFlag;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public final class FontAdapter extends BaseAdapter {
    private Activity activity;
    private String tag = getClass().getSimpleName();
    private LayoutInflater inflater = null;
    private ArrayList<TitleFlag> items = new ArrayList<>();

    public FontAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public TitleFlag getItemAt(int position) {
        return items.get(position);
    }

    /**
     * If fonts is null, the list stays empty after clear, the error is logged and the widget is
     * still told to redraw.
     */
    public void setItems(ArrayList<TitleFlag> fonts) {
        try {
            items.clear();
            items.addAll(fonts);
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
        // Ids equal positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FontHolder holder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.row_item_text, null);
            holder = new FontHolder();

            holder.fontView = (TextView) view.findViewById(R.id.txt_font_style);
            holder.selectedView = view.findViewById(R.id.iv_selected);


            view.setTag(holder);
        } else {
            holder = (FontHolder) view.getTag();
        }

        try {
            holder.fontView.setText("Aa");
            // title is read as a path inside the app's assets, and createFromAsset throws when
            // that file cannot be loaded as a font. The catch then leaves the sample text in
            // whatever typeface the reused view last had and the marker as it was.
            holder.fontView.setTypeface(Typeface.createFromAsset(activity.getAssets(), items.get(position).title));
            if (items.get(position).active)
                holder.selectedView.setVisibility(View.VISIBLE);
            else
                holder.selectedView.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return view;
    }

    public class FontHolder {
        TextView fontView;
        ImageView selectedView;
    }
}
