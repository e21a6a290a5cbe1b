/*
 * Contract for creating view holders per view type and binding each data item with its position
 * and the total count.
 */
package hd.smart.banner.util;

import android.view.ViewGroup;

public interface IViewHolder<T, VH> {

    VH onCreateHolder(ViewGroup parent, int viewType);

    void onBindView(VH holder, T data, int position, int size);
}
