/*
 * Extends EditText so that each watcher added through addTextChangedListener is also recorded in a
 * lazily created list. clearTextChangedListeners walks that list to detach every recorded watcher
 * from the view.
 */
package com.lorroto.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

/** An EditText whose added TextWatchers can all be removed at once (for recycled list rows). */
public class CLEditText extends EditText {
    /**
     * Stays null until the first watcher is added. It holds one entry per add, so a watcher added
     * twice appears twice.
     */
    private ArrayList<TextWatcher> watchers;

    public CLEditText(Context context) {
        super(context);
    }

    public CLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (watchers == null) {
            watchers = new ArrayList<>();
        }
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watchers != null) {
            watchers.remove(watcher);
        }
        super.removeTextChangedListener(watcher);
    }

    public void clearTextChangedListeners() {
        if (watchers != null) {
            for (TextWatcher watcher : watchers) {
                // This calls super rather than this.removeTextChangedListener, because the
                // override would remove from the list being iterated and throw a
                // ConcurrentModificationException.
                super.removeTextChangedListener(watcher);
            }
            watchers.clear();
        }
    }
}
