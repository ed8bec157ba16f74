/*
 * Shows a list of photo paths or URLs in a RecyclerView, one photo_item row per entry, each loaded
 * with Glide. Rows have no click handling, and setPaths is the only way to change the contents.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvetra.hero.mask.photo.editor.linamakram.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

    /**
     * This is the adapter's own list. setPaths copies into it, so later changes to the caller's
     * list do not affect the rows.
     */
    private List<String> paths = new ArrayList<>();
    private Context context;

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public PhotoAdapter.PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PhotoAdapter.PhotoHolder holder, int position) {
        loadImage(holder, position);
    }

    public void loadImage(PhotoAdapter.PhotoHolder holder, int position) {
        // The default app image shows while Glide loads the path. Glide also replaces the old
        // image when a row is recycled.
        Glide.with(context).load(paths.get(position)).placeholder(R.drawable.app_image_default).into(holder.imageView);
    }

    /**
     * Passing null makes addAll throw after the list has already been cleared, which leaves the
     * adapter empty without a redraw.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    public PhotoHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new PhotoHolder(view);
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PhotoHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.img);

        }
    }

}
