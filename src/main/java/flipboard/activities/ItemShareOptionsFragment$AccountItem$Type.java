/*
 * Kinds of share target; AccountItem's own constructors choose the last two.
 */
package flipboard.activities;

/** The kinds of share targets in the share-options grid. */
enum ItemShareOptionsFragment$AccountItem$Type {
    wechat_chat, wechat_stream, email, other_apps, service_signed_in, service_not_signed_in
}
