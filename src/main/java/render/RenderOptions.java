package render;

/**
 * Rendering options read by the printers.
 */
public class RenderOptions {

    /**
     * Name of the attribute that carries a tag's source range as "start-end"; empty writes no
     * ranges.
     */
    public final String rangeAttribute;

    public RenderOptions(String rangeAttribute) {
        this.rangeAttribute = rangeAttribute;
    }
}
