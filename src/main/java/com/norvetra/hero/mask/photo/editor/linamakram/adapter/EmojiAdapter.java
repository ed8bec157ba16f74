/*
 * Shows emoji images stored in the app's assets as a RecyclerView of square tiles, loading each
 * one with Glide using the entry's label as an asset path. Each holder sizes its image once when
 * it is created, so every row gets the same square. Each holder also forwards taps to the listener
 * set by setOnItemClickListener.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.model.DefaultFlag;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiHolder> {

    private Context context;
    private List<DefaultFlag> emojis = new ArrayList<>();
    private OnItemClickListener listener;

    public EmojiAdapter(Activity context, ArrayList<DefaultFlag> images) {
        this.context = context;
        emojis = images;
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    @Override
    public EmojiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EmojiHolder holder, int position) {
        bindEmoji(holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindEmoji(EmojiHolder holder, int position) {
        DefaultFlag emoji = emojis.get(position);
        System.out.println("emoji_path......................" + emoji.label);
        Glide.with(context).load(Uri.parse("file:///android_asset/" + emoji.label)).into(holder.imageView);
    }

    public EmojiHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_emojie, parent, false);
        return new EmojiHolder(view);
    }

    public class EmojiHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private final int itemSize;
        public ImageView imageView;

        public EmojiHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview);
            // The formula makes two squares plus three inline_padding widths fill the screen
            // width. With a 1080 px wide screen and a 16 px padding this gives (1080 - 48) / 2 =
            // 516 px per side, and integer division drops any remainder.
            itemSize = (context.getResources().getDisplayMetrics().widthPixels - (context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 3)) / 2;
            // Changing the existing layout params and setting them back makes the view request a
            // new layout at the fixed square size, whatever size the layout file gives it.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = itemSize;
            layoutParams.width = itemSize;
            imageView.setLayoutParams(layoutParams);

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            imageView.setOnClickListener(this);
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
