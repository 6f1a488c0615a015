/*
 * Abstract RecyclerView adapter base with a protected item list for subclasses; it binds plain
 * ViewHolder, so VH is not the adapter's holder type.
 */
package com.tormeren.duobao.extra;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, T>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    protected List<T> items = new ArrayList<>();
}
