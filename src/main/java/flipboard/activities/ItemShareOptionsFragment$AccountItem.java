/*
 * Describes one target in the share grid. Three constructors all lead to a private one: a kind
 * alone for fixed targets, an account with its service for a signed-in target, or a service alone
 * for one the user is not signed in to.
 */
package flipboard.activities;

import flipboard.model.ConfigService;
import flipboard.service.Account;

/** One share target of the share-options grid: a fixed target, a signed-in account, or a service to log in to. */
class ItemShareOptionsFragment$AccountItem {
    final ItemShareOptionsFragment$AccountItem$Type type;
    final Account account;
    final ConfigService service;
    /** The signed-in account's profile, whose picture the grid shows; null without a picture. */
    final Account.UserInfo profile;

    /**
     * Fixed targets carry no account or service, so both stay null.
     */
    ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type type) {
        this(type, null, null);
    }

    ItemShareOptionsFragment$AccountItem(Account account, ConfigService service) {
        this(ItemShareOptionsFragment$AccountItem$Type.service_signed_in, account, service);
    }

    ItemShareOptionsFragment$AccountItem(ConfigService service) {
        this(ItemShareOptionsFragment$AccountItem$Type.service_not_signed_in, null, service);
    }

    /**
     * account.userInfo is read whenever account is not null, so a signed-in account must carry
     * user info.
     */
    private ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type type, Account account, ConfigService service) {
        this.type = type;
        this.account = account;
        this.service = service;
        // An account without a profile picture shows its service's icon instead.
        this.profile = account == null || account.userInfo.imageURL == null ? null : account.userInfo;
    }
}
