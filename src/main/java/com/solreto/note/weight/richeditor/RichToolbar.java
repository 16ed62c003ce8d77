/*
 * A vertical LinearLayout that inflates the rich-text toolbar layout into itself, looks up
 * nineteen icon views by id, and sends every tap through one shared click handler to each
 * registered ToolbarClickListener. Every constructor runs init, which inflates first, then binds
 * the icon fields, then attaches the handler, because each step needs the previous one's result.
 * Listeners live in a list that ignores nulls and duplicates, and callers can add, remove, clear
 * or replace them. Other methods show or hide the whole toolbar, show or hide the six numbered
 * font size icons, and dim undo and redo when they are disabled.
 */
package com.solreto.note.weight.richeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solreto.note.R;

import java.util.ArrayList;
import java.util.List;

public final class RichToolbar extends LinearLayout {

    public ImageView undoIcon;
    public ImageView redoIcon;
    public ImageView fontSizeIcon;
    public ImageView fontSize1Icon;
    public ImageView fontSize2Icon;
    public ImageView fontSize3Icon;
    public ImageView fontSize4Icon;
    public ImageView fontSize5Icon;
    public ImageView fontSize6Icon;
    public ImageView boldIcon;
    public ImageView underlineIcon;
    public ImageView strikethroughIcon;
    public ImageView quoteIcon;
    public ImageView listNumberIcon;
    public ImageView listBulletIcon;
    public ImageView alignLeftIcon;
    public ImageView alignCenterIcon;
    public ImageView alignRightIcon;
    public ImageView hideIcon;

    /**
     * Public and reassignable, so the methods below check it for null instead of relying on init
     * having created it.
     */
    public List<ToolbarClickListener> clickListeners;

    public RichToolbar(Context context) {
        super(context);
        init(context);
    }

    public RichToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RichToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order matters: bindViews can only find icons after inflation, and bindClickListeners
     * reads the fields that bindViews fills.
     */
    public final void init(Context context) {
        clickListeners = new ArrayList<>();
        setOrientation(LinearLayout.VERTICAL);

        // With attachToRoot true, the inflated views become children of this layout, so
        // findViewById on this view can reach them.
        LayoutInflater.from(context).inflate(R.layout.layout_rich_toolbar, this, true);

        bindViews();
        bindClickListeners();
    }

    /**
     * findViewById returns null for any id the inflated layout lacks, and such a field then stays
     * null.
     */
    public final void bindViews() {
        undoIcon = findViewById(R.id.ivUndo);
        redoIcon = findViewById(R.id.ivRedo);
        fontSizeIcon = findViewById(R.id.ivFontsize);
        fontSize1Icon = findViewById(R.id.ivFontsize1);
        fontSize2Icon = findViewById(R.id.ivFontsize2);
        fontSize3Icon = findViewById(R.id.ivFontsize3);
        fontSize4Icon = findViewById(R.id.ivFontsize4);
        fontSize5Icon = findViewById(R.id.ivFontsize5);
        fontSize6Icon = findViewById(R.id.ivFontsize6);
        boldIcon = findViewById(R.id.ivBold);
        underlineIcon = findViewById(R.id.ivUnderline);
        strikethroughIcon = findViewById(R.id.ivStrikethrough);
        quoteIcon = findViewById(R.id.ivQuote);
        listNumberIcon = findViewById(R.id.ivListNumber);
        listBulletIcon = findViewById(R.id.ivListBullet);
        alignLeftIcon = findViewById(R.id.ivAlignLeft);
        alignCenterIcon = findViewById(R.id.ivAlignCenter);
        alignRightIcon = findViewById(R.id.ivAlignRight);
        hideIcon = findViewById(R.id.ivHide);
    }

    public final void bindClickListeners() {
        // One handler serves all icons and picks the callback from the tapped view's id, so adding
        // a button means adding both an id branch here and an entry in the icons array.
        View.OnClickListener commonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listeners, a tap does nothing.
                if (clickListeners == null || clickListeners.isEmpty()) {
                    return;
                }
                int id = v.getId();
                // Each non-null listener is called in the order it was added, so with two
                // listeners a tap on the bold icon calls onBoldClick on the first and then on the
                // second. An id with no matching branch calls nothing.
                for (ToolbarClickListener listener : clickListeners) {
                    if (listener == null) {
                        continue;
                    }
                    if (id == R.id.ivUndo) {
                        listener.onUndoClick();
                    } else if (id == R.id.ivRedo) {
                        listener.onRedoClick();
                    } else if (id == R.id.ivFontsize) {
                        listener.onFontSizeClick();
                    } else if (id == R.id.ivFontsize1) {
                        listener.onFontSize1Click();
                    } else if (id == R.id.ivFontsize2) {
                        listener.onFontSize2Click();
                    } else if (id == R.id.ivFontsize3) {
                        listener.onFontSize3Click();
                    } else if (id == R.id.ivFontsize4) {
                        listener.onFontSize4Click();
                    } else if (id == R.id.ivFontsize5) {
                        listener.onFontSize5Click();
                    } else if (id == R.id.ivFontsize6) {
                        listener.onFontSize6Click();
                    } else if (id == R.id.ivBold) {
                        listener.onBoldClick();
                    } else if (id == R.id.ivUnderline) {
                        listener.onUnderlineClick();
                    } else if (id == R.id.ivStrikethrough) {
                        listener.onStrikethroughClick();
                    } else if (id == R.id.ivQuote) {
                        listener.onQuoteClick();
                    } else if (id == R.id.ivListNumber) {
                        listener.onListNumberClick();
                    } else if (id == R.id.ivListBullet) {
                        listener.onListBulletClick();
                    } else if (id == R.id.ivAlignLeft) {
                        listener.onAlignLeftClick();
                    } else if (id == R.id.ivAlignCenter) {
                        listener.onAlignCenterClick();
                    } else if (id == R.id.ivAlignRight) {
                        listener.onAlignRightClick();
                    } else if (id == R.id.ivHide) {
                        listener.onHideClick();
                    }
                }
            }
        };
        View[] icons = new View[]{
                undoIcon,
                redoIcon,
                fontSizeIcon,
                fontSize1Icon,
                fontSize2Icon,
                fontSize3Icon,
                fontSize4Icon,
                fontSize5Icon,
                fontSize6Icon,
                boldIcon,
                underlineIcon,
                strikethroughIcon,
                quoteIcon,
                listNumberIcon,
                listBulletIcon,
                alignLeftIcon,
                alignCenterIcon,
                alignRightIcon,
                hideIcon
        };
        // Null icons are skipped, so a layout without one of these ids still gets handlers on the
        // rest.
        for (View icon : icons) {
            if (icon != null) {
                icon.setOnClickListener(commonClickListener);
            }
        }
    }

    /**
     * Recreates the list if it was set to null, ignores a null listener, and uses contains, which
     * compares with equals, so adding the same listener twice keeps one entry.
     */
    public void addOnToolbarClickListener(ToolbarClickListener listener) {
        if (clickListeners == null) {
            clickListeners = new ArrayList<>();
        }
        if (listener == null) {
            return;
        }
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /**
     * Removes the first equal entry, or does nothing if the listener was never added.
     */
    public void removeOnToolbarClickListener(ToolbarClickListener listener) {
        if (clickListeners == null || listener == null) {
            return;
        }
        clickListeners.remove(listener);
    }

    public void clearClickListeners() {
        if (clickListeners != null) {
            clickListeners.clear();
        }
    }

    public void setHeadingButtonsVisible(boolean visible) {
        applyHeadingVisibility(visible);
    }

    /**
     * Disabled icons are drawn at half opacity, and a disabled View does not fire its click
     * listener, so the shared handler is not reached from this icon.
     */
    public void setUndoEnabled(boolean enabled) {
        undoIcon.setAlpha(enabled ? 1f : 0.5f);
        undoIcon.setEnabled(enabled);
    }

    public void setRedoEnabled(boolean enabled) {
        redoIcon.setAlpha(enabled ? 1f : 0.5f);
        redoIcon.setEnabled(enabled);
    }

    /**
     * GONE also frees the toolbar's space in the parent layout, unlike INVISIBLE.
     */
    public void setToolbarVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Replaces every current listener with this one; passing null just leaves the list empty.
     */
    public void setOnToolbarClickListener(ToolbarClickListener listener) {
        clearClickListeners();
        if (listener != null) {
            addOnToolbarClickListener(listener);
        }
    }

    /**
     * Same effect as setToolbarVisible(true).
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Same effect as setToolbarVisible(false).
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Only the six numbered font size icons change; the main font size icon stays as it is.
     */
    public void applyHeadingVisibility(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        fontSize1Icon.setVisibility(visibility);
        fontSize2Icon.setVisibility(visibility);
        fontSize3Icon.setVisibility(visibility);
        fontSize4Icon.setVisibility(visibility);
        fontSize5Icon.setVisibility(visibility);
        fontSize6Icon.setVisibility(visibility);
    }

    /**
     * Each method matches one toolbar icon, and the shared handler calls it when that icon is
     * tapped, so an implementation must supply all nineteen even if it ignores some.
     */
    public interface ToolbarClickListener {
        void onUndoClick();

        void onRedoClick();

        void onFontSizeClick();

        void onFontSize1Click();

        void onFontSize2Click();

        void onFontSize3Click();

        void onFontSize4Click();

        void onFontSize5Click();

        void onFontSize6Click();

        void onBoldClick();

        void onUnderlineClick();

        void onStrikethroughClick();

        void onQuoteClick();

        void onListNumberClick();

        void onListBulletClick();

        void onAlignLeftClick();

        void onAlignCenterClick();

        void onAlignRightClick();

        void onHideClick();
    }
}
