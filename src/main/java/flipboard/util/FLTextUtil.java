/*
 * Turns section links found in a text into clickable spans. Each span opens the linked section
 * through SocialHelper and carries the caller's extras along.
 */
package flipboard.util;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

import java.util.List;

/** Text with links. */
public class FLTextUtil {
    /**
     * The text with each section link's title (first place it appears) made a link that opens its
     * section; null when no title appears.
     */
    public static SpannableString getLinkedText(Context context, String text, List<FeedSectionLink> sectionLinks, final Bundle extras) {
        SpannableString linked = null;
        // Null text or null links give null, the same result as text with no match.
        if (text == null || sectionLinks == null) {
            return null;
        }
        for (final FeedSectionLink link : sectionLinks) {
            // Links missing a title or remote id are skipped. indexOf finds only the first place a
            // title appears, and an empty title matches at 0 with a zero-length span.
            int i = link.title == null || link.remoteid == null ? -1 : text.indexOf(link.title);
            if (i >= 0) {
                if (linked == null) {
                    linked = new SpannableString(text);
                }
                linked.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The Section is built from the link only when it is clicked, using the
                        // widget's own context.
                        SocialHelper.openSection(new Section(link), widget.getContext(), extras);
                    }
                }, i, i + link.title.length(), 0);
            }
        }
        return linked;
    }
}
