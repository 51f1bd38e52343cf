/*
 * Wraps another BaseAdapter so that a GridView can show titled sections. slots() turns the base
 * count, the section start positions and the column count into a flat list in which each grid cell
 * is either a base position or a negative marker, and every adapter method maps its position
 * through that list. The list is rebuilt lazily after setSections, after any base data change, or
 * when the column count differs from the one it was built for. setGridView must be called before
 * headers are measured, because header width comes from the grid.
 */
package com.privoto.sectionedgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.privoto.utils.AppLockPreferences;

import java.util.ArrayList;

/**
 * Wraps a grid adapter and puts each section's title in a row of its own: a header spanning the
 * grid plus n-1 invisible header fillers, and invisible fillers ending a section's last row.
 */
public class SectionedGridAdapter extends BaseAdapter {
    /**
     * The markers are negative so they never collide with base positions, which start at 0.
     */
    private static final int HEADER = -1, HEADER_FILLER = -2, FILLER = -3;
    private Context context;
    private BaseAdapter base;
    private int headerLayoutRes, headerTextId;
    /**
     * Used for header width and for the live column count; while it is null, the stored preference
     * value gives the column count.
     */
    private GridView gridView;
    private Section[] sections = new Section[0];
    /** Base position per slot, or one of the negative kinds above; null when stale. */
    private ArrayList<Integer> slots;
    /**
     * The column count the current slots list was built for; a mismatch forces a rebuild.
     */
    private int slotColumns;
    /**
     * The views handed out most recently, which later fillers use as the source of their height.
     */
    private View lastItemView, lastHeaderView;

    public static class Section {
        /**
         * The base position of the section's first item. Sections must be in ascending order,
         * because a value below the previous one adds no items before its header.
         */
        int firstPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public SectionedGridAdapter(Context context, BaseAdapter base, int headerLayoutRes, int headerContainerId, int headerTextId) {
        this.context = context;
        this.base = base;
        this.headerLayoutRes = headerLayoutRes;
        this.headerTextId = headerTextId;
        // Keeps this adapter in step with the base: any base change drops the slot list and passes
        // the notification on.
        base.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                slots = null;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                slots = null;
                notifyDataSetInvalidated();
            }
        });
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public void setSections(Section... sections) {
        this.sections = sections;
        slots = null;
        notifyDataSetChanged();
    }

    /** Read lazily: the grid knows its column count only after its first layout. */
    private ArrayList<Integer> slots() {
        // Uses the grid's column count once it is positive; before the first layout, the stored
        // preference value stands in.
        int n = gridView != null && gridView.getNumColumns() > 0 ? gridView.getNumColumns()
                : AppLockPreferences.getIntPrefDefault3(context, "param_valid_column");
        if (slots != null && slotColumns == n) {
            return slots;
        }
        slots = new ArrayList<Integer>();
        slotColumns = n;
        int count = base.getCount();
        // An empty base yields no slots at all, not even headers.
        if (count == 0) {
            return slots;
        }
        int pos = 0;
        // With n=3, 5 base items and sections at 0 and 2, the slots are H HF HF 0 1 F H HF HF 2 3
        // 4: the first header needs no padding, the row holding 0 and 1 gets one filler, and the
        // trailing items follow the last header.
        for (int s = 0; s <= sections.length; s++) {
            int end = s < sections.length ? sections[s].firstPosition : count;
            for (; pos < end; pos++) {
                slots.add(pos);
            }
            // After the last section nothing is padded, so the final row may be short.
            if (s == sections.length) {
                break;
            }
            // Pads the current row with fillers so that the header starts a new row.
            while (slots.size() % n != 0) {
                slots.add(FILLER);
            }
            slots.add(HEADER);
            // A header takes a whole row as n cells: the header itself, then n-1 header fillers.
            for (int i = 1; i < n; i++) {
                slots.add(HEADER_FILLER);
            }
        }
        return slots;
    }

    @Override
    public int getCount() {
        return slots().size();
    }

    @Override
    public Object getItem(int position) {
        int slot = slots().get(position);
        // Headers and fillers have no base item, so they give null here and -1 as their id.
        return slot >= 0 ? base.getItem(slot) : null;
    }

    @Override
    public long getItemId(int position) {
        int slot = slots().get(position);
        return slot >= 0 ? base.getItemId(slot) : -1;
    }

    /** Headers and fillers are never recycled, so a base cell view is never handed to them. */
    @Override
    public int getItemViewType(int position) {
        int slot = slots().get(position);
        return slot >= 0 ? base.getItemViewType(slot) : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // The same count as the base, because IGNORE_ITEM_VIEW_TYPE positions are not counted
        // among view types.
        return base.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the grid ask isEnabled for each position, which disables headers
        // and fillers.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return slots().get(position) >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int slot = slots().get(position);
        if (slot >= 0) {
            // Remembered so that fillers at the end of this row can copy its height.
            lastItemView = base.getView(slot, convertView, parent);
            return lastItemView;
        }
        if (slot == HEADER) {
            // The header sits in the row's first cell but measures as wide as the grid.
            FrameLayout header = new FrameLayout(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(gridView.getWidth() - gridView.getPaddingLeft()
                            - gridView.getPaddingRight(), MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            };
            // A new header frame and content are built on every call; the title is chosen by
            // counting headers with sectionIndex.
            View content = LayoutInflater.from(context).inflate(headerLayoutRes, header, false);
            ((TextView) content.findViewById(headerTextId)).setText(sections[sectionIndex(position)].title);
            header.addView(content);
            lastHeaderView = header;
            return header;
        }
        // A grid row takes the height of its last cell, so fillers copy the header or item height.
        final View target = slot == HEADER_FILLER ? lastHeaderView : lastItemView;
        View filler = new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Width comes from the grid's cell spec; if no view of the copied kind has been
                // made yet, the filler measures 0 high.
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), target == null ? 0 : target.getMeasuredHeight());
            }
        };
        filler.setVisibility(View.INVISIBLE);
        return filler;
    }

    /**
     * Counts HEADER markers from slot 0 through position. In the example above, position 6 sees
     * two headers and returns 1. It reads the field directly, which getView has just filled
     * through slots().
     */
    private int sectionIndex(int position) {
        int index = -1;
        for (int p = 0; p <= position; p++) {
            if (slots.get(p) == HEADER) {
                index++;
            }
        }
        return index;
    }
}
