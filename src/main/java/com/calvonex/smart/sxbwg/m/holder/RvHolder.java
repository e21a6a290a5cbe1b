/*
 * A base view holder that turns a click on its whole row into an RvListener callback and leaves
 * binding of an item to subclasses.
 */
package com.calvonex.smart.sxbwg.m.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvonex.smart.sxbwg.m.listener.RvListener;

/**
 * RViewHolder 基类
 */

public abstract class RvHolder<T> extends RecyclerView.ViewHolder {

    protected RvListener mListener;

    public RvHolder(View convertView, int viewType, RvListener listener) {
        super(convertView);
        this.mListener = listener;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no
                // longer bound to an adapter position.
                mListener.onItemClick(v.getId(), getAdapterPosition());
            }
        });
    }

    public abstract void bindHolder(T t, int position);

}
