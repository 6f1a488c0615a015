package com.dratetia.libraries.clui.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that shows each item with the binder registered for the item's class (or
 * the nearest registered superclass). The view type is the binder's index.
 */
public abstract class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemBinder<?, ?>> binders = new ArrayList<>();

    /** Registers the binder for items of clazz; registering a class again replaces its binder. */
    public void register(Class<?> clazz, ItemBinder<?, ?> binder) {
        binder.adapter = this;
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            binders.set(index, binder);
        } else {
            classes.add(clazz);
            binders.add(binder);
        }
    }

    /** The item at position; a subclass holds the list and gives getItemCount too. */
    public abstract Object getItem(int position);

    @Override
    public int getItemViewType(int position) {
        Class<?> clazz = getItem(position).getClass();
        while (clazz != null) {
            int index = classes.indexOf(clazz);
            if (index >= 0) {
                return index;
            }
            clazz = clazz.getSuperclass();
        }
        throw new IllegalStateException("no binder registered for " + getItem(position).getClass().getName());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreate(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemBinder<Object, RecyclerView.ViewHolder>) binders.get(getItemViewType(position)))
                .onBind(holder, getItem(position));
    }
}
