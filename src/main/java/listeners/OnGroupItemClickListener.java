package listeners;

/**
 * Told, besides the adapter, when a group row of an expandable list is tapped.
 */
public interface OnGroupItemClickListener {
    /**
     * @param position the group's position in the flat list
     */
    void onGroupItemClick(int position);
}
