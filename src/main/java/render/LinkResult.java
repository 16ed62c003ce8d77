package render;

/**
 * The outcome of resolving a link.
 */
public class LinkResult {

    private final LinkStatus status;

    public LinkResult(LinkStatus status) {
        this.status = status;
    }

    public LinkStatus getStatus() {
        return status;
    }
}
