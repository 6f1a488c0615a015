/*
 * Base for providers that show a caller-owned View inside a RelativeLayout wrapper, which becomes
 * the RecyclerView item. Sizes of the wrapper and of the view come from the bit flags in
 * layoutFlags, which this class fixes at 1. wrapView builds the wrapper and calls addToLayout to
 * insert the view; subclasses override these two to change layout behaviour.
 */
package com.dratetia.libraries.clui.multitype.list.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.multitype.ItemProvider;

/**
 * 用于定义一个具正常布局规则的View，若要其他布局行为，可继承后重写
 * <p>
 * <p>如果需要重写来定义新的布局行为，请重写以下方法：</p>
 * <ul>
 * <li>{@link LayoutProvider#wrapView(Context, View)}</li>
 * <li>{@link LayoutProvider#addToLayout(RelativeLayout, View)}</li>
 * </ul>
 */
abstract class LayoutProvider<T, H extends RecyclerView.ViewHolder> extends
        ItemProvider<T, H> {

    /**
     * 布局标志：第1位表示宽度填满父容器，第2位表示高度填满父容器
     */
    final public int layoutFlags;

    public LayoutProvider() {
        // With flag 1, (1 & 1) == 1 gives MATCH_PARENT width and (1 & 2) == 0 gives WRAP_CONTENT
        // height.
        layoutFlags = 1;
    }

    public static RelativeLayout.LayoutParams toRelativeParams(ViewGroup.LayoutParams layoutParams) {
        // The MarginLayoutParams constructor keeps the view's margins; the plain one copies only
        // width and height.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
        } else {
            return new RelativeLayout.LayoutParams(layoutParams);
        }
    }

    /**
     * The view is detached from any current parent first, because ViewGroup.addView rejects a
     * child that already has one.
     */
    View wrapView(Context context, View view) {
        // 移除父View
        if (null != view.getParent()) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        RelativeLayout relativeLayout = new RelativeLayout(context);
        int layoutWidth = (layoutFlags & 1) == 1
                ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        int layoutHeight = (layoutFlags & 2) == 2
                ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        // RecyclerView.LayoutParams because the wrapper is the item view the RecyclerView lays
        // out.
        relativeLayout.setLayoutParams(
                new RecyclerView.LayoutParams(layoutWidth, layoutHeight));
        addToLayout(relativeLayout, view);
        return relativeLayout;
    }

    void addToLayout(RelativeLayout layout, View view) {
        RelativeLayout.LayoutParams params;

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // A view without params gets new ones built from the flags; otherwise its own params are
        // reused with only the width widened.
        if (null == layoutParams) {
            int width = (layoutFlags & 1) == 1
                    ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = (layoutFlags & 2) == 2
                    ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            // 将View展开为容器的宽度
            if ((layoutFlags & 1) == 1) {
                // This changes the view's own params object, so the widened width stays when the
                // view is later moved to another wrapper.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // 转换为关系布局支持的布局参数
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                params = (RelativeLayout.LayoutParams) layoutParams;
            } else {
                // Params of another type are copied into new RelativeLayout params, keeping
                // margins when the source has them.
                params = toRelativeParams(layoutParams);
            }
        }

        layout.addView(view, params);
    }

}
