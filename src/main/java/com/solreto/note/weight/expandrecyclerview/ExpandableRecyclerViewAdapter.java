package com.solreto.note.weight.expandrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.weight.expandrecyclerview.models.ExpandableGroup;
import com.solreto.note.weight.expandrecyclerview.viewholders.ChildViewHolder;
import com.solreto.note.weight.expandrecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

import expandablelist.ExpandablePosition;
import listeners.OnGroupClickListener;

/**
 * RecyclerView adapter for a list of groups whose children show under a group once it is tapped.
 * Every group starts collapsed; a tap on a group row expands it, a second tap collapses it.
 * Subclasses create and bind the group and child holders.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGroupClickListener {

    protected ExpandableList expandableList;

    /**
     * @param groups the groups, in display order; null counts as none
     */
    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ExpandablePosition.GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        } else if (viewType == ExpandablePosition.CHILD) {
            return onCreateChildViewHolder(parent, viewType);
        }
        throw new IllegalArgumentException("viewType is not valid");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        ExpandablePosition listItem = expandableList.getUnflattenedPosition(flatPosition);
        ExpandableGroup group = expandableList.getExpandableGroup(listItem);
        if (listItem.type == ExpandablePosition.GROUP) {
            GVH groupViewHolder = (GVH) holder;
            onBindGroupViewHolder(groupViewHolder, flatPosition, group);
            if (isGroupExpanded(group)) {
                groupViewHolder.expand();
            } else {
                groupViewHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, flatPosition, group, listItem.childIndex);
        }
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position).type;
    }

    /**
     * Expands the tapped group, or collapses it when it is open, and tells the RecyclerView which
     * rows came or went. A position that is not a group row (such as NO_POSITION) is ignored.
     */
    @Override
    public void onGroupClick(int flatPos) {
        if (flatPos < 0 || flatPos >= getItemCount()) {
            return;
        }
        ExpandablePosition listItem = expandableList.getUnflattenedPosition(flatPos);
        if (listItem.type != ExpandablePosition.GROUP) {
            return;
        }
        int groupIndex = listItem.groupIndex;
        int childCount = expandableList.groups.get(groupIndex).getItemCount();
        boolean expand = !expandableList.expanded[groupIndex];
        expandableList.expanded[groupIndex] = expand;
        notifyItemChanged(flatPos);
        if (childCount > 0) {
            if (expand) {
                notifyItemRangeInserted(flatPos + 1, childCount);
            } else {
                notifyItemRangeRemoved(flatPos + 1, childCount);
            }
        }
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        int index = expandableList.groups.indexOf(group);
        return index >= 0 && expandableList.expanded[index];
    }

    /**
     * The groups with their expanded flags, and the mapping between flat positions and
     * group/child indexes.
     */
    public static class ExpandableList {
        public final List<ExpandableGroup> groups;
        public final boolean[] expanded;

        public ExpandableList(List<? extends ExpandableGroup> groups) {
            this.groups = groups == null ? new ArrayList<ExpandableGroup>() : new ArrayList<ExpandableGroup>(groups);
            this.expanded = new boolean[this.groups.size()];
        }

        /**
         * Rows shown: one per group plus the children of each expanded group.
         */
        public int getVisibleItemCount() {
            int count = 0;
            for (int i = 0; i < groups.size(); i++) {
                count += 1 + (expanded[i] ? groups.get(i).getItemCount() : 0);
            }
            return count;
        }

        /**
         * The group row or child row at a flat position.
         */
        public ExpandablePosition getUnflattenedPosition(int flatPos) {
            int remaining = flatPos;
            for (int i = 0; i < groups.size(); i++) {
                if (remaining == 0) {
                    return new ExpandablePosition(ExpandablePosition.GROUP, i, -1);
                }
                remaining--;
                int children = expanded[i] ? groups.get(i).getItemCount() : 0;
                if (remaining < children) {
                    return new ExpandablePosition(ExpandablePosition.CHILD, i, remaining);
                }
                remaining -= children;
            }
            throw new IndexOutOfBoundsException("flat position " + flatPos + " of " + getVisibleItemCount());
        }

        public ExpandableGroup getExpandableGroup(ExpandablePosition position) {
            return groups.get(position.groupIndex);
        }
    }
}
