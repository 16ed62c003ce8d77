package listener;

/**
 * Click on a list item that hands over the item itself. Each screen overrides the callbacks its
 * adapter calls; the others do nothing.
 */
public interface OnItemClickListener2<T> {

    default void onItemClick(T item, int position) {
    }

    default void onItemDataClick(T item, int position) {
    }

    default void onLangClick(T item, int position) {
    }

    default void onSelectToggle(T item, int position) {
    }

    default void onBeanClick(T item, int position) {
    }
}
