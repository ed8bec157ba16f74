/*
 * Shows app entries in a RecyclerView as rows with a title and a thumbnail, reporting taps to one
 * listener along with the row position. Each entry can supply its picture either as an image URL
 * or through getImage, and bindApp picks between the two for each row.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.Idea.IdeaItem;

import java.util.List;

public class FeaturedAppAdapter extends RecyclerView.Adapter<FeaturedAppAdapter.FeaturedAppHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so the caller must notify the adapter after changing the
     * list.
     */
    private List<IdeaItem> apps;
    private OnItemClickListener listener;

    public FeaturedAppAdapter(Context context, List<IdeaItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public FeaturedAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FeaturedAppHolder holder, int position) {
        bindApp(holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindApp(FeaturedAppHolder holder, int position) {
        IdeaItem app = apps.get(position);
        holder.titleView.setText(app.getTitle());
        String url = app.getImageUrl();
        try {
            // An empty URL string makes the adapter load the entry's getImage value instead; any
            // other URL is loaded directly.
            if (url.equals(""))
                Glide.with(context).load(app.getImage()).into(holder.thumbnailView);
            else
                Glide.with(context).load(app.getImageUrl()).into(holder.thumbnailView);
        } catch (Exception e) {
            // If getImageUrl returned null, equals throws a NullPointerException. The exception is
            // printed, and Glide is then handed that same null URL.
            System.out.println(e);
            Glide.with(context).load(app.getImageUrl()).into(holder.thumbnailView);
        }
    }

    public FeaturedAppHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fmoreapp, parent, false);
        return new FeaturedAppHolder(view);
    }

    public class FeaturedAppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public ImageView thumbnailView;

        public FeaturedAppHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            thumbnailView = itemView.findViewById(R.id.thumbnail);

            itemView.setTag(itemView);
            // The row, the title and the thumbnail all share this holder as click handler, so a
            // tap anywhere in the row reports the same position. The listener receives the
            // specific view that was tapped.
            itemView.setOnClickListener(this);
            titleView.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
