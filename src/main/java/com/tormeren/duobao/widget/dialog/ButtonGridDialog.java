/*
 * A bottom sheet dialog that lays out a list of DialogItem entries either as a three-column icon
 * grid or as a single column of text buttons, with an optional title and a cancel button.
 * Constructors only store the title, items and style. The views are found and filled in onCreate,
 * which calls setupContent to choose the column count, style the title and attach a GridAdapter.
 * The adapter builds each cell on demand through createButtonView or prepareItem. Every cell, like
 * the cancel button, reports clicks to the one OnButtonClickListener set by setButtonListener,
 * which may be left null.
 */
package com.tormeren.duobao.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.tormeren.duobao.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.dratetia.support.climageloader.ImageConfig;
import com.dratetia.support.climageloader.ImageLoader;
import com.dratetia.support.clutils.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的文字底部弹出样式的dialog并配置图标和事件
 */
public class ButtonGridDialog extends Dialog {
    /**
     * Column count used only when layoutStyle is 0; any other style gives one column.
     */
    public final int gridColumns = 3;
    private GridView buttonGrid;
    private TextView cancelView, titleView;
    private ImageView licenseImage;
    private int titleColorRes;
    private OnButtonClickListener listener;
    private Resources resources;
    private GridAdapter adapter;
    private List<DialogItem> items;
    private int layoutStyle;
    private String titleText;
    private boolean showLicense;
    private String licenseUrl;

    public ButtonGridDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Uses layout style 1, so items show as a single column of text buttons. The color resource is
     * stored after the chained constructor and applied in setupContent, where 0 means the default
     * blue.
     */
    public ButtonGridDialog(Context context, String title, int titleColorRes, List<DialogItem> items) {
        this(context, R.style.dialogUpdateTheme, 1, title, items);
        this.titleColorRes = titleColorRes;
    }

    /**
     * Style 0 selects the three-column grid and any other value the single column. A null title
     * leaves titleText null, which setupContent turns into a hidden title view.
     */
    public ButtonGridDialog(Context context, @StyleRes int theme, int style, String title, List<DialogItem> items) {
        this(context, theme);
        this.layoutStyle = style;
        this.items = items;
        if (title != null) {
            titleText = title;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_personal_dialog);
        titleView = findViewById(R.id.dialog_title_tv);
        buttonGrid = findViewById(R.id.dialog_btn_box);
        // A cache color hint of 0 marks the grid background as transparent for drawing while
        // scrolling.
        buttonGrid.setCacheColorHint(0);
        buttonGrid.setDrawingCacheBackgroundColor(0);
        cancelView = findViewById(R.id.dialog_cance_btn);
        licenseImage = findViewById(R.id.license_img);
        // When the image loads the view is made visible; if loading fails it is hidden again, so a
        // bad URL leaves no empty box.
        if (showLicense) {
            licenseImage.setVisibility(View.VISIBLE);
            ImageConfig licenseConfig = new ImageConfig.ImageConfigBuilder()
                    .url(licenseUrl)
                    .target(new ImageViewTarget<GlideDrawable>(licenseImage) {
                        @Override
                        protected void setResource(GlideDrawable resource) {
                            licenseImage.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            licenseImage.setVisibility(View.GONE);
                            super.onLoadFailed(e, errorDrawable);
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            licenseImage.setVisibility(View.VISIBLE);
                            super.onResourceReady(resource, glideAnimation);
                        }
                    }).build();

            ImageLoader.displayImage(getContext(), licenseConfig);
        }
        // resources must be set before the adapter is attached, because prepareItem and
        // createButtonView read it when the grid asks for views.
        resources = getContext().getResources();
        setupContent();

        // Window attributes are changed after setContentView so the sheet sits at the bottom and
        // spans the full screen width.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        dialogWindow.setAttributes(lp);
    }

    private void setupContent() {
        if (layoutStyle == 0) {
            buttonGrid.setNumColumns(gridColumns);
        } else {
            buttonGrid.setNumColumns(1);
        }
        // The title is hidden only when no title was passed; an empty string still shows the view.
        if (titleText == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
        // Title color is the stored resource if non-zero, otherwise common_blue; a caller of the
        // single-column constructor passing 0 gets the blue.
        if (titleColorRes != 0) {
            titleView.setTextColor(getContext().getResources().getColor(titleColorRes));
        } else {
            titleView.setTextColor(getContext().getResources().getColor(R.color.common_blue));
        }

        // Cancel always dismisses, after first notifying the listener when one is set.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
            }
        });
        adapter = new GridAdapter(items);
        buttonGrid.setAdapter(adapter);
        // The grid itself is disabled; clicks are handled by the listeners attached to each cell
        // view in createButtonView and getView.
        buttonGrid.setEnabled(false);
    }

    public void setButtonListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the single-column button for an item. It creates a ButtonTextView with the icon drawn
     * right of the text when the resource id is positive, and uses the item's own text color when
     * non-zero, else the ButtonTextView default. The view is stored back into the item, and a null
     * item yields null.
     */
    private DialogItem prepareItem(DialogItem item) {
        if (item == null) {
            return null;
        }
        final TextView iconView;
        if (item.getIconRes() > 0) {
            iconView = new ButtonTextView(getContext(), item.getIconRes());
        } else {
            iconView = new ButtonTextView(getContext());
        }
        if (item.getTextColorRes() != 0) {
            iconView.setTextColor(resources.getColor(item.getTextColorRes()));
        }
        iconView.setText(item.getText());
        iconView.setFocusable(false);
        item.setView(iconView);
        return item;
    }

    /**
     * 创建分割按钮
     *
     * @param item
     * @param position
     * @return
     */
    private View createButtonView(DialogItem item, final int position) {
        // Builds a grid cell: 12sp white centered text, with the icon, when positive, above it and
        // 3dp between them. The click reports the adapter position captured here. A null item
        // gives a null view; otherwise the view is also stored on the item.
        TextView tipView = null;
        if (item != null) {
            tipView = new TextView(getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            tipView.setLayoutParams(params);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tipView.setCompoundDrawablePadding(DisplayUtils.dp2px(3f));
            if (item.getIconRes() > 0) {
                tipView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
            }
            tipView.setTextColor(resources.getColor(R.color.white));
            tipView.setShadowLayer(0, 0, 0, 0);
            tipView.setText(item.getText());
            tipView.setGravity(Gravity.CENTER);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            item.setView(tipView);
        }
        return tipView;
    }

    /**
     * Adapter over the item list. A null list becomes an empty one, so getCount returns 0, while a
     * non-null list is held directly rather than copied.
     */
    class GridAdapter extends BaseAdapter {
        private List<DialogItem> data = new ArrayList<DialogItem>();

        @Override
        public Object getItem(int arg0) {
            return getItemAt(arg0);
        }

        public GridAdapter(List<DialogItem> list) {
            if (list != null) {
                data = list;
            }
        }

        public int getCount() {

            return data.size();
        }

        public DialogItem getItemAt(int positon) {
            return data.get(positon);
        }

        /**
         * Views are built only when convertView is null. Style 0 delegates to createButtonView;
         * otherwise the item's button is wrapped in a full-width FrameLayout with the
         * pressed-state background.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                if (layoutStyle == 0) {
                    view = createButtonView(getItemAt(position), position);
                } else {
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    view = frameLayout;
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT);
                    frameLayout.setLayoutParams(params);
                    frameLayout.setBackgroundResource(R.drawable.selector_personal_btn_bg);
                    // An item marked invisible still gets a frame in the list; only the button
                    // inside it is set to GONE.
                    DialogItem item = prepareItem(getItemAt(position));
                    if (item.isVisible()) {
                        item.getView().setVisibility(View.VISIBLE);
                    } else {
                        item.getView().setVisibility(View.GONE);
                    }
                    frameLayout.addView(item.getView());
                    // The whole frame is clickable, not just the text, and reports the position
                    // this cell was created for.
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(position);
                            }
                        }
                    });
                }
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * 按钮点击事件回调监听类
     */
    public interface OnButtonClickListener {
        // 监听图标的点击事件
        public abstract void onItemClick(int position);

        // 取消按钮
        public abstract void onCancelClick();
    }

    /**
     * Text button for the single-column style: 18sp forum_dan_blue text on a transparent
     * background, centered in its FrameLayout with 8dp vertical padding. An icon resource of 0
     * draws no icon; any other goes at the right with 3dp spacing.
     */
    private class ButtonTextView extends AppCompatTextView {
        public ButtonTextView(Context context) {
            this(context, 0);
        }

        public ButtonTextView(Context context, int iconRes) {
            super(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            setTextColor(getResources().getColor(R.color.forum_dan_blue));
            setBackgroundColor(0);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
            setCompoundDrawablePadding(DisplayUtils.dp2px(3f));
            setPadding(0, DisplayUtils.dp2px(8f), 0, DisplayUtils.dp2px(8f));
        }
    }
}
