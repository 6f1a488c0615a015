/*
 * Shows one caller-supplied footer View as a list row. setFootView must be called before the list
 * creates holders, because createFooterHolder wraps that view through LayoutProvider.wrapView. The
 * generic bind and createViewHolder overrides only cast and delegate to the footer-typed methods,
 * which subclasses can override instead.
 */
package com.dratetia.libraries.clui.multitype.list.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dratetia.libraries.clui.multitype.list.items.FootItem;

/**
 * 封装列表底部View，若要添加缩进后的View可以继承后使用
 * <p>可以使用{@link LayoutProvider#toRelativeParams(ViewGroup.LayoutParams)}转换为{@link
 * RelativeLayout.LayoutParams}以自定义缩进后的View的布局</p>
 */
public class FootProvider extends LayoutProvider {

    /**
     * Shared by every footer holder; a View has one parent, so it lives in whichever holder's
     * wrapper was bound last.
     */
    private View footView;

    @Override
    protected void bind(@NonNull RecyclerView.ViewHolder holder, @NonNull Object o) {
        // The casts assume this provider is bound only to FootItem data and to holders it created.
        bindFooter((FooterHolder) holder, (FootItem) o);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                       @NonNull ViewGroup parent) {
        return createFooterHolder(inflater, parent);
    }

    @NonNull
    protected FooterHolder createFooterHolder(@NonNull LayoutInflater inflater,
                                              @NonNull ViewGroup parent) {
        return new FooterHolder(wrapView(parent.getContext(), footView));
    }

    protected void bindFooter(@NonNull FooterHolder holder, @NonNull FootItem footItem) {
        RelativeLayout layout = (RelativeLayout) holder.itemView;
        // A different holder may now own the footer; it is detached from that parent first, since
        // adding a view that still has a parent fails.
        if (footView.getParent() != layout) {
            if (null != footView.getParent()) {
                ((ViewGroup) footView.getParent()).removeView(footView);
            }
            addToLayout(layout, footView);
        }

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // In a staggered grid the footer is made full-span so it covers the whole row rather than
        // one column.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params
                    = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            params.setFullSpan(true);
        }
    }

    public void setFootView(View footView) {
        this.footView = footView;
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
