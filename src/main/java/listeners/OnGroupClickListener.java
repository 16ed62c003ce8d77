package listeners;

/**
 * Told when a group row of an expandable list is tapped.
 */
public interface OnGroupClickListener {
    /**
     * @param flatPos the group's position in the flat list
     */
    void onGroupClick(int flatPos);
}
