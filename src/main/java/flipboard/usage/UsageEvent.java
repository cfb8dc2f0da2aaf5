/*
 * Builds a usage event from an action, a category and ordered key-value data. On submit it copies
 * all of that into a UsageEventV1 and sends it. The lowercase enum constants are written out by
 * name, so their names are the strings sent.
 */
package flipboard.usage;

import flipboard.io.UsageEventV1;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A usage event named by an action and a category, with its data. Submitting it sends it through
 * the version 1 usage upload, so it reaches the same server.
 */
public class UsageEvent {
    public enum EventAction { enter, like, read_later, share }

    public enum EventCategory { app, general, item, section }

    public enum CommonEventData {
        display_style, item_partner_id, item_type, magazine_list, nav_from, partner_id,
        partner_paywall_access_level, partner_paywall_status, section_id, server_properties, source,
        sponsored_campaign, target_id, type, url
    }

    public enum SectionNavFrom { toc }

    public enum FlipItemNavFrom { detail }

    public enum FollowFrom { profile }

    public enum SocialCardNavFrom { }

    public final EventAction action;
    public final EventCategory category;
    /**
     * Insertion order is kept, so fields reach the V1 event in the order they were set. Setting a
     * key again replaces its value but keeps its first place.
     */
    final Map<String, Object> data = new LinkedHashMap<>();

    public UsageEvent(EventAction action, EventCategory category) {
        this.action = action;
        this.category = category;
    }

    public UsageEvent set(CommonEventData key, Object value) {
        return set(key.name(), value);
    }

    public UsageEvent set(String key, Object value) {
        // Enum values are stored as their string form, so the V1 event gets text rather than enum
        // objects.
        data.put(key, value instanceof Enum ? value.toString() : value);
        return this;
    }

    public void submit() {
        UsageEventV1 event = new UsageEventV1(action.name());
        // The category is set before any of the data fields.
        event.setField("event_category", category.name());
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            event.setField(entry.getKey(), entry.getValue());
        }
        event.send();
    }
}
