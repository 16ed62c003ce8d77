package titlebar;

import com.solreto.note.R;

/**
 * What BaseActivity.setupToolbar puts in a screen's toolbar. By default it shows the title and a
 * back arrow.
 */
public class TitleBarConfig {
    public String title;
    public int titleResId;
    public int backgroundColor;
    public String rightText;
    public int logo;
    public boolean showBack = true;
    public int backIconRes = R.mipmap.ic_back;

    public TitleBarConfig(String title) {
        this.title = title;
    }
}
