package hd.smart.banner;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import hd.smart.banner.listener.OnBannerListener;
import hd.smart.banner.util.IViewHolder;

/**
 * Pages of a Banner. Subclasses create holders in onCreateHolder and bind items in onBindView,
 * which gets the item's real position and the real item count.
 * <p>
 * The list is kept as given, not copied. With more than one item the pager sees two extra
 * pages, a copy of the last item before the first and a copy of the first after the last, so the
 * banner can scroll round endlessly; adapter positions are turned into real ones here.
 */
public abstract class BannerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements IViewHolder<T, VH> {

    protected List<T> mDatas;
    private OnBannerListener<T> mOnBannerListener;

    public BannerAdapter(List<T> datas) {
        mDatas = datas;
    }

    /**
     * Called with the tapped item and its real position.
     */
    public void setOnBannerListener(OnBannerListener<T> listener) {
        mOnBannerListener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        final int realPosition = getRealPosition(position);
        final T data = mDatas.get(realPosition);
        onBindView(holder, data, realPosition, getRealCount());
        holder.itemView.setOnClickListener(v -> {
            if (mOnBannerListener != null) {
                mOnBannerListener.OnBannerClick(data, realPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = getRealCount();
        return count > 1 ? count + 2 : count;
    }

    public int getRealCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Adapter position 0 shows the last item, 1 to n the items, n + 1 the first item again.
     */
    public int getRealPosition(int position) {
        int count = getRealCount();
        if (count <= 1) return position;
        return (position - 1 + count) % count;
    }
}
