/*
 * Flattens items into a single row list in which a String title row comes before each run of
 * consecutive items sharing that title. Subclasses supply the title and bind the items, and call
 * setRows to refresh. Rows are told apart with instanceof String, so T must not be String. Clicks
 * on either kind of row go to the optional listener.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items under section titles: a title row starts each run of items that share it.
 */
public abstract class SectionArrayAdapter<T> extends RecyclerView.Adapter<SectionArrayAdapter.RowViewHolder> {

    public interface SectionArrayAdapterListener {
        void onItemClick(Object item);

        /**
         * This adapter ignores the boolean result.
         */
        boolean onHeaderClick(String text);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /** Section titles (String) and items, in the order shown. */
    private final List<Object> rows = new ArrayList<>();
    private SectionArrayAdapterListener sectionListener;

    public static class RowViewHolder extends RecyclerView.ViewHolder {
        /**
         * text1 exists in both layouts; text2 exists only in the two-line item layout, so it is
         * null in a header holder.
         */
        final TextView title;
        final TextView detail;

        RowViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(android.R.id.text1);
            detail = (TextView) view.findViewById(android.R.id.text2);
        }
    }

    public void setSectionListener(SectionArrayAdapterListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    protected abstract String getSectionTitle(T item);

    protected abstract void bindItem(RowViewHolder holder, T item);

    /**
     * Shows the items, in their order, under their section titles.
     */
    protected void setRows(List<T> items) {
        rows.clear();
        // Starting from null makes the first item always open a section.
        String section = null;
        for (T item : items) {
            String title = getSectionTitle(item);
            // The title must not be null. For example, titles A, A, B give the rows A, item, item,
            // B, item.
            if (!title.equals(section)) {
                rows.add(title);
                section = title;
            }
            rows.add(item);
        }
        // The whole list is redrawn; no per-row change events are sent.
        notifyDataSetChanged();
    }

    /**
     * @return the section title or item at that position
     */
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers use the one-line platform layout, items the two-line one.
        int layout = viewType == TYPE_HEADER ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2;
        return new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RowViewHolder holder, int position) {
        // Declared final so the click listener created below captures this row.
        final Object row = rows.get(position);
        if (row instanceof String) {
            holder.title.setText((String) row);
        } else {
            bindItem(holder, (T) row);
        }
        // Each bind sets a new listener, replacing the one left on the recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (sectionListener == null) {
                    return;
                }
                if (row instanceof String) {
                    sectionListener.onHeaderClick((String) row);
                } else {
                    sectionListener.onItemClick(row);
                }
            }
        });
    }
}
