package loadmore;

import com.chad.library.adapter.base.module.LoadMoreModule;

/**
 * Marks a BRVAH adapter that pages with a load-more footer (BRVAH's LoadMoreModule).
 */
public interface ItemConvertable extends LoadMoreModule {
}
