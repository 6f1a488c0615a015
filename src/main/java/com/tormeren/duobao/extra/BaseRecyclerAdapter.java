/*
 * Abstract RecyclerView adapter base that keeps a private item list and turns on stable IDs.
 */
package com.tormeren.duobao.extra;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseRecyclerAdapter<M,VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private ArrayList<M> items =  new ArrayList<>();

    {
        // Runs in an instance initializer, so every subclass has stable IDs before any observer
        // can register.
        setHasStableIds(true);
    }
}
