/*
 * Shows one caller-supplied header View as a list row, wrapped in a RelativeLayout by
 * LayoutProvider.wrapView. setHeadView must come before the first holder is created. bind and
 * createViewHolder just cast and hand off to bindHeader and createHeaderHolder, which are the
 * points to override.
 */
package com.dratetia.libraries.clui.multitype.list.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dratetia.libraries.clui.multitype.list.items.HeadItem;

/**
 * 封装列表头部View，若要添加缩进后的View可以继承后使用
 * <p>可以使用{@link LayoutProvider#toRelativeParams(ViewGroup.LayoutParams)}转换为{@link
 * RelativeLayout.LayoutParams}以自定义缩进后的View的布局</p>
 */
public class HeadProvider extends LayoutProvider {

    /**
     * One header view shared by all header holders, so binding moves it into the holder being
     * bound.
     */
    private View headView;

    @Override
    protected void bind(@NonNull RecyclerView.ViewHolder holder, @NonNull Object o) {
        // Only HeadItem data and HeaderHolder instances may reach this provider, or the casts
        // fail.
        bindHeader((HeaderHolder) holder, (HeadItem) o);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                       @NonNull ViewGroup parent) {
        return createHeaderHolder(inflater, parent);
    }

    @NonNull
    protected HeaderHolder createHeaderHolder(@NonNull LayoutInflater inflater,
                                              @NonNull ViewGroup parent) {
        return new HeaderHolder(wrapView(parent.getContext(), headView));
    }

    protected void bindHeader(@NonNull HeaderHolder holder, @NonNull HeadItem headItem) {
        RelativeLayout layout = (RelativeLayout) holder.itemView;
        // When another holder's wrapper holds the header, it is removed there before being added
        // here, because a child can belong to only one ViewGroup.
        if (headView.getParent() != layout) {
            if (null != headView.getParent()) {
                ((ViewGroup) headView.getParent()).removeView(headView);
            }
            addToLayout(layout, headView);
        }

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Full span keeps the header across every column of a staggered grid.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params
                    = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            params.setFullSpan(true);
        }
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
