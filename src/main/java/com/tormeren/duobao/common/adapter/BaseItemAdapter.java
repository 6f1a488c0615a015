package com.tormeren.duobao.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormeren.duobao.common.annotations.FieldOption;
import com.tormeren.duobao.common.annotations.ModuleType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose row layout is the @ModuleType(moduleCode) of the holder class; each holder
 * field marked @FieldOption(priority = viewId) is filled with that view of the row.
 */
public abstract class BaseItemAdapter<T, VH> extends BaseAdapter {
    private final Context context;
    private final Class<VH> holderClass;
    private final List<T> items = new ArrayList<T>();

    public BaseItemAdapter(Context context, Class<VH> holderClass) {
        this.context = context;
        this.holderClass = holderClass;
    }

    public abstract void bindItem(int position, View convertView, ViewGroup parent, T item, VH holder);

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            int layout = holderClass.getAnnotation(ModuleType.class).moduleCode();
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        bindItem(position, convertView, parent, getItem(position), holder);
        return convertView;
    }

    private VH createHolder(View row) {
        try {
            java.lang.reflect.Constructor<VH> ctor = holderClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            VH holder = ctor.newInstance();
            for (Field field : holderClass.getDeclaredFields()) {
                FieldOption option = field.getAnnotation(FieldOption.class);
                if (option != null) {
                    field.setAccessible(true);
                    field.set(holder, row.findViewById(option.priority()));
                }
            }
            return holder;
        } catch (Exception e) {
            throw new IllegalStateException("cannot build holder " + holderClass.getName(), e);
        }
    }
}
