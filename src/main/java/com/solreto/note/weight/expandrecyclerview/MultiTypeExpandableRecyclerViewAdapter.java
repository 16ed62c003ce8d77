package com.solreto.note.weight.expandrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.weight.expandrecyclerview.models.ExpandableGroup;
import com.solreto.note.weight.expandrecyclerview.viewholders.ChildViewHolder;
import com.solreto.note.weight.expandrecyclerview.viewholders.GroupViewHolder;

import java.util.List;

import expandablelist.ExpandablePosition;

/**
 * <p>
 * An extension of ExpandableRecyclerViewAdapter that allows usage of
 * multiple group and child layouts instead of using a singular ViewHolder.
 * This adds support for heterogeneous views with general functionality.
 * <p>
 * Subclasses may override {@link #isGroupViewType(int)}
 * and {@link #isChildViewType(int)} to recognise their own view types.
 * <p>
 * View types for these are based on position in relation to the flattened list.
 */
public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder> extends ExpandableRecyclerViewAdapter<GVH, CVH> {

    /**
     * Determines what viewType corresponds to a group view.
     *
     * @param viewType the view type ID to check
     * @return true if this view type is for a group
     */
    public boolean isGroupViewType(int viewType) {
        // 2 is the position type that getItemViewType treats as a group. Custom group types must
        // also be accepted here, or onCreateViewHolder throws.
        return viewType == 2;
    }

    /**
     * Determines what viewType corresponds to a child view.
     *
     * @param viewType the view type ID to check
     * @return true if this view type is for a child
     */
    public boolean isChildViewType(int viewType) {
        // 1 is the position type treated as a child. Custom child types must also be accepted
        // here.
        return viewType == 1;
    }

    /**
     * Override so that additional group view types can be passed, for
     * heterogeneous group views.
     *
     * @param position of the group in the flat list
     * @param group    a reference to the group object
     * @return the view type ID for this group
     */
    public int getGroupViewType(int position, ExpandableGroup group) {
        // Returning another ID needs a matching isGroupViewType override, or creating the holder
        // throws IllegalArgumentException.
        return super.getItemViewType(position);
    }

    /**
     * Override so that additional child view types can be passed, for
     * heterogeneous child views.
     *
     * @param position   of the child in the flat list
     * @param group      the group object that contains the child
     * @param childIndex the index of the child within the group
     * @return the view type ID for this child
     */
    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the flat position to its group and, for children, the index within that group.
        ExpandablePosition listItem = expandableList.getUnflattenedPosition(position);

        ExpandableGroup group = expandableList.getExpandableGroup(listItem);

        // type 1 is a child, type 2 is a group
        if (listItem.type == 1)
            return getChildViewType(position, group, listItem.childIndex);
        else if (listItem.type == 2)
            return getGroupViewType(position, group);
        else
            return listItem.type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        ExpandablePosition listItem = expandableList.getUnflattenedPosition(flatPosition);
        ExpandableGroup group = expandableList.getExpandableGroup(listItem);

        // Dispatch goes by view type, not by listItem.type. A type that neither hook accepts is
        // silently left unbound.
        if (isGroupViewType(getItemViewType(flatPosition))) {
            GVH groupViewHolder = (GVH) holder;
            onBindGroupViewHolder(groupViewHolder, flatPosition, group);
            // Expanded state is reapplied on every bind, because a recycled holder may still show
            // a previous group's state.
            if (isGroupExpanded(group)) {
                groupViewHolder.expand();
            } else {
                groupViewHolder.collapse();
            }
        } else if (isChildViewType(getItemViewType(flatPosition))) {
            CVH childViewHolder = (CVH) holder;
            onBindChildViewHolder(childViewHolder, flatPosition, group, listItem.childIndex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (isGroupViewType(viewType)) {
            viewHolder = onCreateGroupViewHolder(parent, viewType);
            GVH groupViewHolder = (GVH) viewHolder;
            // Only group holders get a click listener, and this adapter receives their clicks.
            groupViewHolder.setOnGroupClickListener(this);
        } else if (isChildViewType(viewType)) {
            viewHolder = onCreateChildViewHolder(parent, viewType);
        } else {
            throw new IllegalArgumentException("viewType is not valid");
        }

        return viewHolder;
    }

    protected MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }
}
