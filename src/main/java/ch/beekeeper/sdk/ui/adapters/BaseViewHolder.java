package ch.beekeeper.sdk.ui.adapters;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * ViewHolder that inflates its row layout into the list and binds its @BindView fields to it.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(@LayoutRes int layout, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        ButterKnife.bind(this, itemView);
    }
}
