/*
 * A generic RecyclerView adapter base: it holds the caller's list and inflates each row from the
 * layout id the subclass chooses. It then wraps the row in the subclass's RvHolder and binds each
 * list item through that holder's bindHolder. A subclass supplies getLayoutId and getHolder.
 */
package com.calvonex.smart.sxbwg.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calvonex.smart.sxbwg.m.holder.RvHolder;
import com.calvonex.smart.sxbwg.m.listener.RvListener;

import java.util.List;

/**
 * RecyclerView 适配器基类
 */

public abstract class RvAdapter<T> extends RecyclerView.Adapter<RvHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> list;
    protected RvListener listener;

    public RvAdapter(Context ctx, List<T> list, RvListener listener) {
        this.mContext = ctx;
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the parent's layout params are applied but RecyclerView itself
        // adds the row later.
        View view = mInflater.inflate(getLayoutId(viewType), parent, false);
        return getHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RvHolder holder, int position) {
        holder.bindHolder(list.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is type 0 unless a subclass overrides this, so getLayoutId and getHolder
        // receive 0.
        return 0;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract RvHolder getHolder(View view, int viewType);

    @Override
    public int getItemCount() {
        // Read live from the held list, so changes to it show once the adapter is notified.
        return list.size();
    }

}
