package com.dratetia.libraries.clui.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The one base that {@link MultiTypeAdapter} registers: every provider form (ItemProvider,
 * ItemViewProvider, ItemViewBinder) extends it and routes these two calls to its own hooks.
 */
public abstract class ItemBinder<T, VH extends RecyclerView.ViewHolder> {

    MultiTypeAdapter adapter;

    /** The adapter this binder is registered on; null until registered. */
    public MultiTypeAdapter getAdapter() {
        return adapter;
    }

    abstract VH onCreate(LayoutInflater inflater, ViewGroup parent);

    abstract void onBind(VH holder, T item);
}
