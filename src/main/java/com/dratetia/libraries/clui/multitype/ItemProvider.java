package com.dratetia.libraries.clui.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row provider. A subclass creates its holder in createHolder or createViewHolder and binds it in
 * bindHolder or bind.
 */
public abstract class ItemProvider<T, VH extends RecyclerView.ViewHolder> extends ItemBinder<T, VH> {

    @Override
    final VH onCreate(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @Override
    final void onBind(VH holder, T item) {
        bindHolder(holder, item);
    }

    protected VH createHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected VH createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        throw new UnsupportedOperationException(getClass().getName() + " creates no holder");
    }

    protected void bindHolder(VH holder, T item) {
        bind(holder, item);
    }

    protected void bind(VH holder, T item) {
    }
}
