package com.dratetia.libraries.clui.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row provider. A subclass creates its holder in onCreateViewHolder or createHolder and binds it
 * in onBindViewHolder or bindHolder.
 */
public abstract class ItemViewProvider<T, VH extends RecyclerView.ViewHolder> extends ItemBinder<T, VH> {

    @Override
    final VH onCreate(LayoutInflater inflater, ViewGroup parent) {
        return onCreateViewHolder(inflater, parent);
    }

    @Override
    final void onBind(VH holder, T item) {
        onBindViewHolder(holder, item);
    }

    protected VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    protected VH createHolder(LayoutInflater inflater, ViewGroup parent) {
        throw new UnsupportedOperationException(getClass().getName() + " creates no holder");
    }

    protected void onBindViewHolder(VH holder, T item) {
        bindHolder(holder, item);
    }

    protected void bindHolder(VH holder, T item) {
    }
}
