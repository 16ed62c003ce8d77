package render;

/**
 * The state of a resolved link, known by its name.
 */
public class LinkStatus {

    private final String name;

    public LinkStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
