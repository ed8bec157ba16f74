/*
 * Shows app entries in a RecyclerView as rows with a title and a square thumbnail, reporting taps
 * to one listener along with the row position. bindApp picks each entry's picture source, either
 * the image URL or getImage. Each holder fixes its thumbnail size once when it is created, so all
 * rows share the same square.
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

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so the caller must notify the adapter after changing the
     * list.
     */
    private List<IdeaItem> apps;
    private OnItemClickListener listener;

    public MoreAppsAdapter(Context context, List<IdeaItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public MoreAppsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MoreAppsHolder holder, int position) {
        bindApp(holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindApp(MoreAppsHolder holder, int position) {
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

    public MoreAppsHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_moreapps, parent, false);
        return new MoreAppsHolder(view);
    }

    public class MoreAppsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final int itemSize;
        public TextView titleView;
        public ImageView thumbnailView;

        public MoreAppsHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            // The formula makes four squares plus four inline_padding widths fill the screen
            // width. With a 1080 px screen and a 16 px padding this gives (1080 - 64) / 4 = 254 px
            // per side, and integer division drops any remainder.
            itemSize = (context.getResources().getDisplayMetrics().widthPixels - (context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 4)) / 4;
            // Editing the existing params and setting them back fixes the thumbnail to this
            // square, whatever size the layout file gives it.
            ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
            layoutParams.height = itemSize;
            layoutParams.width = itemSize;
            thumbnailView.setLayoutParams(layoutParams);

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            // The row, the title and the thumbnail all share this holder as click handler, so a
            // tap anywhere in the row reports the same position. The position may be
            // RecyclerView.NO_POSITION (-1) during a removal.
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
