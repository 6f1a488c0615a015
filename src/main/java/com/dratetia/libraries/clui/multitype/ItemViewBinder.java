package com.dratetia.libraries.clui.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Typed row binder. A subclass creates its holder in onCreateViewHolder, createHolder or
 * inflateViewHolder and binds it in onBindViewHolder or bindItem; getAdapter() reaches the list.
 */
public abstract class ItemViewBinder<T, VH extends RecyclerView.ViewHolder> extends ItemBinder<T, VH> {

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
        return inflateViewHolder(inflater, parent);
    }

    protected VH inflateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        throw new UnsupportedOperationException(getClass().getName() + " creates no holder");
    }

    protected void onBindViewHolder(VH holder, T item) {
        bindItem(holder, item);
    }

    protected void bindItem(VH holder, T item) {
    }
}
