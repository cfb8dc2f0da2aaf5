/*
 * Walks view trees depth first in child order and skips every view that is not VISIBLE together
 * with its whole subtree, so hidden or gone content never counts.
 */
package flipboard.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads a screen in tests: the texts of its shown views, and the shown view with a text. */
public final class Views {
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view whose text is the given one, or the tile (the clickable parent) holding it. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text exactly, comparing the characters of the view's CharSequence.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    // Trace: a plain text view inside a clickable tile returns the tile; one level
                    // up, the tile is clickable, so it is kept. The result is the nearest
                    // clickable ancestor, or the text view itself if none is clickable, and the
                    // first match in child order wins.
                    return found.isClickable() || !(view.isClickable()) ? found : view;
                }
            }
        }
        return null;
    }
}
