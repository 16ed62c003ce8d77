package language;

import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.recordPen.model.WrapLangMode;

/**
 * Told which language, or which language group, was picked in the grouped language list.
 */
public interface LanguageSelectListener {
    void onLanguageSelected(TranslateLanModel model);

    void onGroupSelected(WrapLangMode group);
}
