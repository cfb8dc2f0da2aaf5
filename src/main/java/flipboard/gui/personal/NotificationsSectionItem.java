package flipboard.gui.personal;

import flipboard.model.ContentDrawerListItemBase;
import flipboard.service.Section;

/**
 * Trailing row standing for the notifications section itself. Asking for its type calls
 * notifications.fetchMore(true, null, null) whenever notifications.canFetchMore() is true.
 */
class NotificationsSectionItem extends ContentDrawerListItemBase {
    final NotificationsFragment fragment;
    private final Section notifications;

    NotificationsSectionItem(NotificationsFragment fragment, Section notifications) {
        this.fragment = fragment;
        this.notifications = notifications;
    }

    @Override
    public int getItemType() {
        if (notifications.canFetchMore()) {
            notifications.fetchMore(true, null, null);
        }
        // Type 12 is one of the types onItemClick ignores.
        return 12;
    }
}
