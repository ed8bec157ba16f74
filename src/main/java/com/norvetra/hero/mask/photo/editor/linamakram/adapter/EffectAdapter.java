/*
 * Lists effect thumbnails in a RecyclerView, where each entry names a drawable resource and
 * carries a visible flag that shows or hides a selection marker. onCreateViewHolder inflates
 * row_item_effect through createHolder, and onBindViewHolder passes each row to bindHolder. Taps
 * on a row or on its image go to the one listener set by setOnItemClickListener, together with the
 * row position.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvetra.hero.mask.photo.editor.linamakram.Activity.MagicActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.model.NameFlag;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {

    private Context context;
    private List<NameFlag> effects = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * Keeps the caller's list itself, not a copy; the caller refreshes the rows after changing its
     * flags.
     */
    public EffectAdapter(MagicActivity context, ArrayList<NameFlag> images) {
        this.context = context;
        effects = images;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(EffectHolder holder, int position) {
        NameFlag effect = effects.get(position);
        System.out.println("emoji_path......................" + effect.toString());
        try {
            // Clearing first keeps a recycled row from showing the previous effect if the lookup
            // below fails or throws.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            // getIdentifier looks up the drawable by the entry's name at run time and returns 0
            // when no such drawable exists. In that case setImageResource(0) leaves the image
            // empty rather than throwing.
            holder.imageView.setImageResource(context.getResources().getIdentifier(effects.get(position).name, "drawable", context.getPackageName()));
            // The marker is set both ways on every bind, because the row may be reused from an
            // item whose flag was the opposite.
            if (effects.get(position).visible)
                holder.selectedView.setVisibility(View.VISIBLE);
            else
                holder.selectedView.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public EffectHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_effect, parent, false);
        return new EffectHolder(view);
    }

    public class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public ImageView imageView, selectedView;

        public EffectHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_main_gallery);
            selectedView = itemView.findViewById(R.id.iv_selected);

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position comes from getAdapterPosition and may be RecyclerView.NO_POSITION
                // (-1) during a removal. It is passed on unchecked.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
