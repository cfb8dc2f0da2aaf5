/*
 * Pulls fresh items for a fixed list of sections in a single update request and saves each section
 * once its answer arrives. start adds every section to the request and attaches a one-shot
 * observer to each before submitting. Each observer removes itself on the first message it gets,
 * shows an error toast on EXCEPTION, and otherwise persists the section.
 */
package flipboard.service;

import android.app.Activity;

import flipboard.gui.FLToast;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

/** Fetches the items of sections from the content server, so they can be read offline. */
public class SyncJob {
    final Activity activity;
    final List<Section> sections;

    public SyncJob(Activity activity, List<Section> sections) {
        this.activity = activity;
        // The list is copied, so later changes to the caller's list do not change which sections
        // start goes through.
        this.sections = new ArrayList<>(sections);
    }

    /** Asks for the sections' items in one update; each section takes its items as they arrive. */
    public void start() {
        FlipboardManager fm = FlipboardManager.instance;
        Flap.UpdateRequest request = fm.createUpdateRequest(fm.user, true, false);
        for (Section section : sections) {
            request.addSection(section, null, null);
            section.addObserver(new Observer<Section, Section.Message, Object>() {
                @Override
                public void notify(Section sender, Section.Message message, Object argument) {
                    // Removing itself first makes the observer one-shot, so a later update of the
                    // section neither persists it again nor shows a toast.
                    sender.removeObserver(this);
                    if (message == Section.Message.EXCEPTION) {
                        FLToast.showError(activity, String.valueOf(argument));
                    } else {
                        // Kept in the sections database, to be read offline.
                        sender.persist();
                    }
                }
            });
        }
        request.submit();
    }
}
