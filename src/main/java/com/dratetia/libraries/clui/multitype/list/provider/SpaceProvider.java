/*
 * Provides placeholder rows for Item data, including Item subclasses since the cast accepts them.
 * Each holder is a bare View with 0×0 RecyclerView layout params, so the row takes no space, and
 * binding does nothing. The generic overrides only cast and delegate to createSpaceHolder and
 * bindSpace.
 */
package com.dratetia.libraries.clui.multitype.list.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.multitype.ItemProvider;
import com.dratetia.libraries.clui.multitype.list.items.Item;

/**
 * 用作不需要显示内容的占位的Provider
 */
public class SpaceProvider extends ItemProvider {

    @Override
    protected void bind(@NonNull RecyclerView.ViewHolder holder, @NonNull Object o) {
        bindSpace((SpaceHolder) holder, (Item) o);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                       @NonNull ViewGroup parent) {
        return createSpaceHolder(inflater, parent);
    }

    @NonNull
    protected SpaceHolder createSpaceHolder(@NonNull LayoutInflater inflater,
                                            @NonNull ViewGroup parent) {
        View view = new View(parent.getContext());
        // Zero width and height hide the row while the item still keeps its adapter position.
        view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        return new SpaceHolder(view);
    }

    protected void bindSpace(@NonNull SpaceHolder holder, @NonNull Item item) {
        // 用作占位的Provider，故不需要任何操作
    }

    static class SpaceHolder extends RecyclerView.ViewHolder {
        SpaceHolder(View itemView) {
            super(itemView);
        }
    }
}
