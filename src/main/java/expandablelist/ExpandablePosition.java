package expandablelist;

/**
 * A flat list position resolved to its group and, for a child row, the child's index within that
 * group.
 */
public class ExpandablePosition {
    /** Type of a child row. */
    public static final int CHILD = 1;
    /** Type of a group row. */
    public static final int GROUP = 2;

    public final int type;
    public final int groupIndex;
    /** Index within the group; -1 for a group row. */
    public final int childIndex;

    public ExpandablePosition(int type, int groupIndex, int childIndex) {
        this.type = type;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }
}
