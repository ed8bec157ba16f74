/*
 * Shows a list of brush images in a RecyclerView, loading each path through the ImageLoader given
 * at construction and reporting taps to one optional listener. RecyclerView calls
 * onCreateViewHolder, which inflates row_item_brush through createHolder, and then
 * onBindViewHolder, which hands the row to bindBrush. The constructor keeps the caller's list
 * itself, so the caller must notify the adapter after changing it.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.MagicActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.R;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushHolder> {

    private Context context;
    /**
     * The empty default is replaced by the constructor's list, so getItemCount always reads the
     * caller's list.
     */
    private List<String> brushes = new ArrayList<>();
    private OnItemClickListener listener;
    private ImageLoader imageLoader;

    public BrushAdapter(MagicActivity context, ArrayList<String> images, ImageLoader imageLoader) {
        this.context = context;
        this.brushes = images;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return brushes.size();
    }

    @Override
    public BrushHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BrushHolder holder, int position) {
        bindBrush(holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindBrush(BrushHolder holder, int position) {
        String brushPath = brushes.get(position);
        System.out.println("emoji_path......................" + brushPath);
        try {
            // Both clears drop whatever image a recycled row still shows from its earlier
            // position, so the old brush is not visible while the new one loads. A failing load is
            // passed to Logger.logException instead of breaking the bind.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            imageLoader.displayImage(brushes.get(position), holder.imageView);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public BrushHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_brush, parent, false);
        return new BrushHolder(view);
    }

    public class BrushHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public ImageView imageView;

        public BrushHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_main_gallery);
            itemView.setTag(itemView);
            // The item view and the image share this holder as click handler, so a tap on either
            // reports the same position. The listener receives the specific view that was tapped.
            itemView.setOnClickListener(this);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition gives the row's current place in the list and can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed. The value is
                // passed on unchecked.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
