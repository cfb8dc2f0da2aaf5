/*
 * Static entry points for liking, sharing, emailing, flagging, muting, composing, opening items,
 * sections and social cards, and logging item and section usage. Most actions show an
 * FLAlertDialogFragment whose listener adapter does the real work after the user confirms. Server
 * calls go through Flap or the item and report back to observers, several of which post to the
 * main thread before touching UI. The current* fields hold the activity, section, item and
 * navigation origin recorded by openItemShareOptions or showItemShareOptions. The parameterless
 * actions (shareByEmail, readLater, setAsCover and others) read these fields, so one of those two
 * methods must run first. buildReferenceBundle turns an item into the reference extras that the
 * share, compose and email paths read back.
 */
package flipboard.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import flipboard.activities.ComposeActivity;
import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ItemShareOptionsFragment;
import flipboard.activities.JsonExplorer;
import flipboard.activities.ReadLaterActivity;
import flipboard.activities.SocialCardActivity;
import flipboard.activities.SocialCardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLPopoverWindow;
import flipboard.gui.FLToast;
import flipboard.gui.InlineFlipUIController;
import flipboard.gui.SocialFormatter;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.ShareDialogFragment;
import flipboard.gui.flipping.FlippingBitmap;
import flipboard.gui.flipping.ViewScreenshotCreator;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.SectionFragment;
import flipboard.io.Download;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Metric;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.service.User;
import flipboard.settings.Facebook;
import flipboard.settings.Settings;
import flipboard.usage.UsageEvent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SocialHelper {
    public static final Log log = Log.getLog("SocialHelper");
    /**
     * Captured once when the class is initialised, so it is whatever FlipboardManager.instance
     * held at that moment.
     */
    public static final FlipboardManager manager = FlipboardManager.instance;

    /**
     * Shared selection state, written by openItemShareOptions and showItemShareOptions and read by
     * the parameterless actions below. It is static, so the most recent call wins for every
     * screen.
     */
    public static FlipboardActivity currentActivity;
    public static Section currentSection;
    public static FeedItem currentItem;
    public static UsageEvent.FlipItemNavFrom currentNavFrom;

    //like/unlike--------------------------------------------------------------------------------

    /**
     * Like/unlike a FeedItem.
     */
    public static void likeItem(final FeedItem item, final FlipboardActivity activity, final Section section) {
        // The target state is the opposite of the current one: an item that is liked now is being
        // unliked.
        final boolean liking = !item.isLiked();

        ConfigService service = manager.getConfigService(item.socialServiceName());
        if (!NetworkManager.instance.isOnline()) { //offline
            // setLiked(!liking) sets the value isLiked returned at entry, so the item keeps the
            // state it had when the call began.
            item.setLiked(!liking);
            FLToast.showError(activity, activity.getResources().getString(R.string.no_internet_connection));
        } else if (liking || item.canUnlike(service)) {
            //liking, or unliking is allowed for this service
            if (manager.user.getAccount(service.id) != null) {
                // The user has an account for the item's social service, so the request goes out,
                // possibly after the one-time implicit-share prompt in confirmFacebookShare.
                confirmFacebookShare(service, item, liking, activity, section);
            } else {
                // No account: an unlike only clears the local flag and returns, so no request is
                // sent and nothing is logged. A like needs a login first.
                if (!liking) {
                    //user is not logged into the service, so go ahead and remove locally
                    item.setLiked(false);
                    return;
                }

                // LikeLoginAdapter receives the item, service, activity and section, so the
                // positive button of this login dialog can carry on with the like.
                FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                fragment.setTitleId(R.string.login_required_title);
                fragment.message = SocialFormatter.getLikeLoginMessage(activity, service);
                fragment.setNegativeButtonId(R.string.cancel);
                fragment.setPositiveButtonId(R.string.ok);
                fragment.listener = new LikeLoginAdapter(item, service, activity, section);
                fragment.show(activity, "login");
            }

            // A like is logged as soon as it is requested, also when only the login dialog or the
            // implicit-share prompt was shown and the like itself has not been sent yet.
            if (liking) {
                logItemUsage(UsageEvent.EventAction.like, section, item, item.service);
            }
        } else { //unliking is not allowed for this service
            // Unliking is not allowed for this service. liking is false only when the item was
            // liked, so the flag is forced back to true after the explanation dialog.
            FLAlertDialogFragment fragment = new FLAlertDialogFragment();
            fragment.setTitleId(R.string.unlike_not_allowed_title);
            fragment.message = Format.format(activity.getString(R.string.unlike_not_allowed_message_format),
                    service.getName());
            fragment.setPositiveButtonId(R.string.ok);
            fragment.show(activity, "error_like");

            item.setLiked(true);
        }
    }

    /**
     * Decides whether to ask once about implicit sharing before the like or unlike. The prompt
     * appears only when all five checks hold: the preference key was never written, the item's
     * service equals the hard-coded service id, the user is not anonymous, a social account for
     * the implicit share exists, and the section's magazine visibility is "public". Otherwise
     * performLikeUnlike runs directly. Only the presence of the key is tested, not its value, so
     * once anything stores it the prompt is skipped from then on.
     */
    static void confirmFacebookShare(ConfigService service, FeedItem item, boolean liking, FlipboardActivity activity, Section section) {
        final User user = FlipboardManager.instance.user;
        Account socialAccount = user.getAccount("facebook");
        SharedPreferences socialPrefs = Settings.getPrefsFor(Facebook.class);
        if (!socialPrefs.contains("implicit_share_facebook")
                && item.service.equals("flipboard")
                && !user.isAnonymous()
                && socialAccount != null
                && section.meta.magazineVisibility.equals("public")) {
            FLAlertDialogFragment fragment = new FLAlertDialogFragment();
            fragment.setTitleId(R.string.facebook_implicit_share_title);
            fragment.setMessageId(R.string.facebook_implicit_share_message);
            fragment.setPositiveButtonId(R.string.yes);
            fragment.setNegativeButtonId(R.string.not_now);

            // ImplicitFacebookAdapter gets the preferences plus everything performLikeUnlike
            // needs, so the like can go ahead from the dialog's buttons.
            fragment.listener = new ImplicitFacebookAdapter(socialPrefs, service, item, liking, activity, section);
            fragment.show(activity, "implicit_share_facebook");
        } else {
            performLikeUnlike(service, item, liking, activity, section);
        }
    }

    /**
     * Shows an optional toast for likes, then sends the like or unlike through the item with an
     * observer that reports failures and routes relogins back to the starting activity. Only likes
     * get the toast, and only when the service supplies a past-tense title.
     */
    static void performLikeUnlike(final ConfigService service, final FeedItem item, final boolean liking, final FlipboardActivity activity, final Section section) {
        final String message = service.pastTenseLikeAlertTitle();
        if (liking && message != null) {
            // Posted to the main thread because the toast and view lookups touch UI.
            manager.postOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    final FLToast toast = activity.getToast();
                    toast.showMessage(0, message);
                    View view = activity.findViewById(android.R.id.content);
                    if (view != null) {
                        // The toast is placed top-centre, a sixth of the content view's height
                        // down: 1200 px of content puts it 200 px below the top. Without a content
                        // view it keeps its default position.
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, view.getHeight() / 6);
                    }
                }
            });
        }

        ServiceReloginObserver observer = new ServiceReloginObserver() {
            @Override
            public final void notifySuccess(FLObject result) {
                // nothing to do on success
            }

            @Override
            public final void notifyFailure(String message) {
                // The prefix is empty or "un", so one format gives either "failed to like" or
                // "failed to unlike".
                log.warning("failed to %slike item: %s", liking ? "" : "un", message);
                String failureMessage = SocialFormatter.getLikeFailureMessage(activity, service, liking);
                FLToast.showError(activity, failureMessage);
            }

            @Override
            public final void reloginToService(FlipboardActivity callingActivity, String serviceId, String reason) {
                // relogin always runs from the activity that started the like
                super.reloginToService(activity, serviceId, reason);
            }
        };
        // Only a WeakReference reaches likeUnlike, which holds the observer until the answer.
        item.likeUnlike(liking, section, new WeakReference<>(observer));
    }

    /**
     * Shows the share options for an item.
     */
    public static void openItemShareOptions(final FeedItem item, Section section, FlipboardActivity activity) {
        // An inactive activity is ignored entirely, so the shared current* fields are also left
        // unchanged.
        if (activity.active) {
            currentActivity = activity;
            currentSection = section;
            currentItem = item;
            // The navigation origin is fixed to detail here, whatever screen made the call.
            currentNavFrom = UsageEvent.FlipItemNavFrom.detail;
            ItemShareOptionsFragment fragment = new ItemShareOptionsFragment();
            fragment.section = section;
            fragment.feedItem = item;
            fragment.show(activity, "item_share_options");
        }
    }

    /**
     * Emails the item using its author and title; the headline argument fills the link slots and
     * feedsection fills the description slots of the email body.
     */
    public static void shareItem(FlipboardActivity activity, final FeedItem item, final String headline, String feedsection) {
        String author = item.getAuthorDisplayName();
        String title = item.title;
        shareByEmailWithCover(activity, author, title, headline, feedsection);
    }

    public static void shareByEmailWithCover(final FlipboardActivity activity, final String author, final String title, final String link, final String description) {
        final String subject = Format.format(activity.getString(R.string.share_item_email_subject_format), author, title);
        // A fixed promotion address is formatted into the footer string that ends the email.
        String promotion = "http://share.example/now";
        final String promotionWithLink = Format.format(activity.getString(R.string.share_email_footer_format), promotion);

        Uri screenShotUri = null;
        // A screenshot of the current screen becomes the attachment; without a screenshot, or
        // without external cache storage, the email goes out with no image.
        final FlippingBitmap flippingBitmap = activity.getScreenshot();
        if (flippingBitmap != null) {
            File externalCacheDir = activity.getExternalCacheDir();
            if (externalCacheDir != null) {
                // The file name is fixed, so each share overwrites the previous cover;
                // shareByEmail writes to the same file.
                File screenshotFile = new File(externalCacheDir.toString() + "/cover.jpg");
                // Images wider than 600 px are scaled to 600 px wide with the same aspect ratio:
                // 1200×800 becomes 600×(600*800/1200) = 600×400. Multiplying before dividing keeps
                // integer precision.
                if (flippingBitmap.bitmap.getWidth() > 600) {
                    Bitmap scaled = Bitmap.createScaledBitmap(flippingBitmap.bitmap, 600, 600 * flippingBitmap.bitmap.getHeight() / flippingBitmap.bitmap.getWidth(), true);
                    ViewScreenshotCreator.saveToFile(scaled, screenshotFile);
                    // Only the scaled copy is recycled here; the screenshot itself is handed back
                    // through release, whether it was saved or not.
                    scaled.recycle();
                } else {
                    ViewScreenshotCreator.saveToFile(flippingBitmap.bitmap, screenshotFile);
                }
                screenShotUri = Uri.fromFile(screenshotFile);
            }
            // The screenshot is released whenever one was obtained, including when there was no
            // cache directory to save it to.
            ViewScreenshotCreator.instance.release(flippingBitmap);
        }
        String shareItemEmailFormat = activity.getString(R.string.share_item_email_body_format);
        // Link and description each appear twice because the body format takes six arguments in
        // exactly this order.
        Object[] formatObjects = {
                author, title, link, link, description, description
        };
        String emailBody = Format.format(shareItemEmailFormat, formatObjects);
        // Three HTML breaks separate the body from the promotion footer; sendEmailIntent turns
        // this HTML into styled text.
        final String content = Format.format("%s<BR/><BR/><BR/>%s", emailBody, promotionWithLink);

        sendEmailIntent(activity, subject, content, screenShotUri);
    }

    /**
     * Opens a chooser for a message/rfc822 SEND intent. Subject, image and content are each
     * attached only when non-null, and content is parsed as HTML.
     */
    public static void sendEmailIntent(FlipboardActivity activity, String subject, String content, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Per the Android flag, the started mail activity is cleared from this task when the task
        // is reset from the launcher.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setType("message/rfc822");

        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        if (content != null) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
        }

        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.send_email_chooser_title)));
    }

    /**
     * Uses the shared current* state and does nothing when no activity was recorded or it is no
     * longer active. currentItem must be set, since buildReferenceBundle reads it.
     */
    public static void showShareDialog() {
        if (currentActivity != null && currentActivity.active) {
            ShareDialogFragment fragment = new ShareDialogFragment();
            fragment.setArguments(SocialHelper.buildReferenceBundle(currentItem, currentSection));
            fragment.show(currentActivity, "share");
        }
    }

    /**
     * Copies five reference keys into the compose intent. Unlike openComposeWithAccount it passes
     * neither the reference type nor a selected account, and it does not wait for a result.
     */
    public static void openCompose(final FeedItem item, FlipboardActivity activity, Section section) {
        Bundle referenceBundle = buildReferenceBundle(item, section);

        Intent intent = new Intent(activity, ComposeActivity.class);

        // Bundle.getString returns null for a missing key, so absent values are put as null
        // extras.
        intent.putExtra("flipboard.extra.reference", referenceBundle.getString("flipboard.extra.reference"));
        intent.putExtra("flipboard.extra.reference.author", referenceBundle.getString("flipboard.extra.reference.author"));
        intent.putExtra("flipboard.extra.reference.link", referenceBundle.getString("flipboard.extra.reference.link"));
        intent.putExtra("flipboard.extra.reference.service", referenceBundle.getString("flipboard.extra.reference.service"));
        intent.putExtra("flipboard.extra.reference.title", referenceBundle.getString("flipboard.extra.reference.title"));

        if (section != null) {
            intent.putExtra("extra_section_id", section.meta.remoteid);
        }

        activity.startActivity(intent);
    }

    public static void shareByEmail() {
        // Works on the shared current item and section, so a share-options call must have set
        // them.
        Bundle referenceBundle = buildReferenceBundle(currentItem, currentSection);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        emailIntent.setType("message/rfc822");
        String subject = null;
        // The subject prefix depends on the reference type, matched ignoring case, and a missing
        // title becomes empty. Type "video" with title Cats gives the video prefix, a colon and
        // Cats. "section" uses its own format; any other type leaves no subject.
        if (referenceBundle.containsKey("flipboard.extra.reference.type")) {
            String type = referenceBundle.getString("flipboard.extra.reference.type");
            String title = referenceBundle.getString("flipboard.extra.reference.title");
            if (title == null) {
                title = "";
            }
            if (type.equalsIgnoreCase("post")) {
                subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_subject_post), title);
            } else if (type.equalsIgnoreCase("video")) {
                subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_subject_video), title);
            } else if (type.equalsIgnoreCase("image")) {
                subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_subject_image), title);
            } else if (type.equalsIgnoreCase("album")) {
                subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_subject_album), title);
            } else if (type.equalsIgnoreCase("audio")) {
                subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_subject_audio), title);
            } else if (type.equalsIgnoreCase("section")) {
                subject = Format.format(FlipboardApplication.instance.getResources().getString(R.string.share_subject_section_format), title);
            }
        }

        if (subject != null) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        String body;

        // The body starts as the title, and the link is added as an anchor. With no title the body
        // is just the anchor. With a title that has no URL of its own, the anchor follows two
        // breaks. A title that already contains a URL is left as it is.
        body = referenceBundle.getString("flipboard.extra.reference.title");
        final String link;
        if (referenceBundle.containsKey("flipboard.extra.reference.link")) {
            link = referenceBundle.getString("flipboard.extra.reference.link");

            if (body == null || body.length() == 0) {
                body = Format.format("<a href=%s>%s</a>", link, link);
            } else {
                if (JavaUtil.findUrls(body, 0).isEmpty()) {
                    body = Format.format("%s<BR/><BR/><a href=%s>%s</a>", body, link, link);
                }
            }
        }

        String itemFooterFormat = FlipboardApplication.instance.getResources().getString(R.string.share_email_footer_format);
        // The footer uses the manager's promotion URL, unlike the fixed address in
        // shareByEmailWithCover.
        String itemFooter = Format.format(itemFooterFormat, FlipboardManager.getPromotionUrl());
        Spanned htmlText = Html.fromHtml(Format.format("%s<BR/><BR/>%s", body, itemFooter));

        emailIntent.putExtra(Intent.EXTRA_TEXT, htmlText);

        // The cover is chosen by reference type. Items use their largest image URL, or else their
        // primary item's. Sections use the smallest URL of the toc item's cover image, trimmed.
        String coverImageUrl = null;
        if (referenceBundle.containsKey("flipboard.extra.reference.type")) {
            String type = referenceBundle.getString("flipboard.extra.reference.type");
            // for items
            if (!type.equals("section")) {
                // first the item's largest URL, then the primary item's
                coverImageUrl = currentItem.getLargestUrl();
                if (coverImageUrl == null) {
                    coverImageUrl = currentItem.getPrimaryItem().getLargestUrl();
                }
            } else { // otherwise get section cover item
                if (currentSection.tocItem != null && currentSection.tocItem.getCoverImage() != null) {
                    coverImageUrl = currentSection.tocItem.getCoverImage().getSmallestUrl().trim();
                }
            }
        }

        // With a cover URL the chooser opens only from the download observer, once the image is
        // ready. Without one it opens at once with no attachment.
        if (coverImageUrl != null) {
            final Download coverDownload = DownloadManager.instance.download(coverImageUrl, true, false);
            // Only the Ready status is handled; other statuses leave the observer attached and the
            // chooser not yet shown.
            coverDownload.addObserver(new Download.Observer(5000) {
                @Override
                public final void notify(Object sender, Object status, Object arg) {
                    Download download = (Download) sender;
                    Download.Status downloadStatus = (Download.Status) status;
                    Download.Data data = (Download.Data) arg;
                    if (downloadStatus == Download.Status.Ready) {
                        // The observer is detached before any work, so later notifications from
                        // this download are not handled again.
                        download.removeObserver(this);
                        try {
                            byte[] byteArray = data.getBytes();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                            // The attachment is added only when decoding succeeded and external
                            // cache exists. Scaling matches shareByEmailWithCover: width is capped
                            // at 600 px, and the result is saved to the same cover.jpg.
                            File externalCacheDir = currentActivity.getExternalCacheDir();
                            if (bitmap != null && externalCacheDir != null) {
                                File screenshotFile = new File(externalCacheDir.toString() + "/cover.jpg");
                                if (bitmap.getWidth() > 600) {
                                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 600, 600 * bitmap.getHeight() / bitmap.getWidth(), true);
                                    ViewScreenshotCreator.saveToFile(scaled, screenshotFile);
                                    scaled.recycle();
                                } else {
                                    ViewScreenshotCreator.saveToFile(bitmap, screenshotFile);
                                }
                                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(screenshotFile));
                            }
                        } catch (IOException e) {
                            Log.defaultLog.error(e);
                        } finally {
                            // Because this is in finally, the chooser still opens without an image
                            // when reading the bytes throws or no attachment was made.
                            currentActivity.startActivity(Intent.createChooser(emailIntent, FlipboardApplication.instance.getResources().getString(R.string.share_by_email_chooser_title)));
                        }
                    }
                }
            });
        } else {
            currentActivity.startActivity(Intent.createChooser(emailIntent, FlipboardApplication.instance.getResources().getString(R.string.share_by_email_chooser_title)));
        }
        // Logged right away with target "email", even while a cover download is still pending.
        logItemUsage(UsageEvent.EventAction.share, currentSection, currentItem, "email");
    }

    /**
     * Builds the reference extras from the item. The type, partner id and current item id are
     * always put. The reference id depends on a preference, and the section id is put only when
     * there is a section. Title, author, excerpt and link are filled according to the item type,
     * and mostly only when a value exists.
     */
    public static Bundle buildReferenceBundle(FeedItem item, Section section) {
        FeedItem primaryItem = item.getPrimaryItem();
        Bundle referenceBundle = new Bundle();

        // When enable_flip_no_attrib is true the item id is left out, so consumers find no
        // reference key.
        if (!FlipboardManager.instance.prefs.getBoolean("enable_flip_no_attrib", false)) {
            referenceBundle.putString("flipboard.extra.reference", item.id);
        }

        referenceBundle.putString("flipboard.extra.reference.type", item.type);

        referenceBundle.putString("flipboard.extra.reference.item.partner.id", item.getPartnerID());

        if (section != null) {
            referenceBundle.putString("extra_section_id", section.meta.remoteid);
        }

        referenceBundle.putString("extra_current_item", item.getIdString());

        // Status items take their title (stripped text) and author username from the primary item,
        // not from the wrapper.
        if (item.type.equals("status")) {
            if (primaryItem.text != null) {
                referenceBundle.putString("flipboard.extra.reference.title", primaryItem.getStrippedText());
            }
            if (primaryItem.authorUsername != null) {
                referenceBundle.putString("flipboard.extra.reference.author", primaryItem.authorUsername);
            }
        } else if (item.type.equals("section")) {
            // Section items need a non-null section, which supplies the title and the toc item
            // used for the author line.
            if (section.getTitle() != null) {
                referenceBundle.putString("flipboard.extra.reference.title", section.getTitle());
            }
            FeedItem feedItem = section.tocItem;
            if (feedItem != null && feedItem.getAuthorDisplayName() != null) {
                String resfollow = FlipboardApplication.instance.getResources().getString(R.string.section_by_author_format);
                String author = Format.format(resfollow, feedItem.authorDisplayName);
                if (author != null) {
                    referenceBundle.putString("flipboard.extra.reference.author", author);
                }

                // The excerpt is the author line plus the readers metric, and when several metrics
                // have type readers the last one wins. Author "by A", value 12 and display name
                // readers give "by A\r\n\r\n12 readers". Without such a metric the excerpt stays
                // empty but is still put.
                String description = "";
                if (feedItem.commentary != null && feedItem.commentary.profileMetrics != null) {
                    for (int i = 0, length = feedItem.commentary.profileMetrics.size(); i < length; i++) {
                        Metric m = feedItem.commentary.profileMetrics.get(i);
                        String displayName = m.displayName;
                        String value = m.value;
                        if (m.type != null && m.type.equalsIgnoreCase("readers")) {
                            description = author + "\r\n\r\n" + value + " " + displayName;
                        }
                    }
                }
                referenceBundle.putString("flipboard.extra.reference.excerpt", description);
            }
        } else {
            // Other types use the item's own title and stripped excerpt.
            if (item.title != null) {
                referenceBundle.putString("flipboard.extra.reference.title", item.title);
            }

            if (item.getStrippedExcerptText() != null) {
                referenceBundle.putString("flipboard.extra.reference.excerpt", item.getStrippedExcerptText());
            }
        }

        // The link falls back to the primary item's source URL only when the item itself has none.
        if (item.sourceURL != null) {
            referenceBundle.putString("flipboard.extra.reference.link", item.sourceURL);
        } else {
            if (primaryItem.sourceURL != null) {
                referenceBundle.putString("flipboard.extra.reference.link", primaryItem.sourceURL);
            }
        }

        if (item.service != null) {
            referenceBundle.putString("flipboard.extra.reference.service", item.service);
        }

        return referenceBundle;
    }

    /**
     * Starts the social card screen for a result with request code 101. It passes the section id,
     * the item id and the nav origin's enum name, so section must be non-null.
     */
    public static void openSocialCard(final FeedItem item, Section section, final FlipboardActivity activity, UsageEvent.SocialCardNavFrom from) {
        Intent intent = new Intent(activity, SocialCardActivity.class);
        intent.putExtra("sid", section.meta.remoteid);
        intent.putExtra("extra_current_item", item.getIdString());
        intent.putExtra("extraNavFrom", from.name());
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Opens a detail screen for the primary item. When it has a detail section link, a section is
     * made from that link. Otherwise a section is built from the item and its primary item. Either
     * way the section is added to the user before its intent is created.
     */
    public static void openDetail(FeedItem item, FlipboardActivity activity, Bundle extras) {
        final Intent detailIntent;
        final FeedItem detailItem = item.getPrimaryItem();
        if (detailItem.getDetailSectionLink() == null) {
            if (detailItem.type.equals("status")) {
                // For status primaries, grouped siblings without referrers get the primary item as
                // their only referrer. Siblings that already have referrers are left alone.
                for (FeedItem sibling : item.items) {
                    //associate the grouped cards with a fake referring item
                    if (sibling.referredByItems == null) {
                        sibling.referredByItems = Collections.singletonList(detailItem);
                    }
                }
            }

            Section section = new Section(item, detailItem);
            manager.user.addSection(section);
            detailIntent = section.createIntent(activity, extras);
        } else {
            Section section = new Section(detailItem.getDetailSectionLink());
            manager.user.addSection(section);
            detailIntent = section.createIntent(activity, extras);
        }
        activity.startActivity(detailIntent);
    }

    public static void setLinkedText(TextView view, String text, List<FeedSectionLink> sectionLinks, Bundle extras) {
        // Same as setLinkedTextWithListener with no click listener.
        setLinkedTextWithListener(view, text, sectionLinks, null, extras);
    }

    /**
     * Renders text with section links through FLTextUtil. When it returns a spannable, the view
     * also gets LinkMovementMethod so the spans respond to taps; otherwise plain text is set. The
     * click listener is set only when one is given, so passing null keeps any earlier listener.
     */
    public static void setLinkedTextWithListener(TextView view, String text, List<FeedSectionLink> sectionLinks, View.OnClickListener onTextClickListener, Bundle extras) {
        SpannableString spannableString = FLTextUtil.getLinkedText(view.getContext(), text, sectionLinks, extras);

        if (spannableString != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(spannableString);
        } else {
            view.setText(text);
        }

        if (onTextClickListener != null) {
            view.setOnClickListener(onTextClickListener);
        }
    }

    /**
     * Links only the last occurrence of each link's title in the text. Links lacking a title or
     * remote id, or whose title does not appear, are skipped. The spannable is created on the
     * first match, so text without matches is set plain and no movement method is installed.
     */
    public static void setLinkedSpans(TextView view, String text, List<FeedSectionLink> sectionLinks, final Bundle extras) {
        final Context context = view.getContext();

        SpannableString spannableString = null;
        if (sectionLinks != null && sectionLinks.size() > 0) {
            for (final FeedSectionLink link : sectionLinks) {
                if (link.title != null && link.remoteid != null) {
                    int i = text.lastIndexOf(link.title);
                    if (i >= 0) {
                        if (spannableString == null) {
                            spannableString = new SpannableString(text);
                        }

                        ClickableSpan span = new ClickableSpan() {
                            @Override
                            public final void onClick(View widget) {
                                // Taps do nothing while navigation is blocked or in read-only
                                // mode.
                                if (manager.isNavigationBlocked()) {
                                    return;
                                }
                                if (FlipboardManager.isReadOnlyMode()) {
                                    return;
                                }
                                final Section section = new Section(link);
                                openSection(section, widget.getContext(), extras);

                            }

                            @Override
                            public final void updateDrawState(TextPaint ds) {
                                if (!FlipboardManager.isReadOnlyMode()) {
                                    // A linkColor of 0 means none was set, so the
                                    // social_link_color resource is used. In read-only mode the
                                    // colour is left as the paint had it, while the typeface still
                                    // follows link.bold.
                                    ds.setColor(link.linkColor != 0 ? link.linkColor : context.getResources().getColor(R.color.social_link_color));
                                }
                                ds.setTypeface(link.bold ? manager.boldTypeface : manager.regularTypeface);
                            }
                        };
                        // The span covers the title's characters: title "Tech" found at index 10
                        // spans 10 to 14, with flags 0.
                        spannableString.setSpan(span, i, i + link.title.length(), 0);
                    }
                }
            }
        }

        if (spannableString != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(spannableString);
        } else {
            view.setText(text);
        }
    }

    /**
     * Adds the section to the user only when no section with the same remote id is already
     * registered, then starts its intent from the given context.
     */
    public static void openSection(Section section, Context context, final Bundle extras) {
        if (manager.user.getSection(section.meta.remoteid) == null) {
            manager.user.addSection(section);
        }

        Intent detailIntent = section.createIntent(context, extras);
        context.startActivity(detailIntent);
    }

    /**
     * Returns true only for a signed-in user outside read-only mode. Read-only mode returns false
     * with no dialog. An anonymous user sees a login dialog handled by LoginRedirectAdapter and
     * also gets false, so callers proceed only on true.
     */
    public static boolean requireLogin(FlipboardActivity activity) {
        if (FlipboardManager.isReadOnlyMode()) {
            return false;
        }
        if (FlipboardManager.instance.user.isAnonymous()) {
            FLAlertDialogFragment fragment = new FLAlertDialogFragment();
            fragment.setTitleId(R.string.log_in);
            fragment.setMessageId(R.string.login_required_message);
            fragment.setNegativeButtonId(R.string.cancel);
            fragment.setPositiveButtonId(R.string.log_in);
            fragment.listener = new LoginRedirectAdapter(activity);
            fragment.show(activity, "login");
            return false;
        }
        return true;
    }

    /**
     * Returns null when requireLogin refused, so callers must handle a null controller.
     */
    public static InlineFlipUIController createInlineFlipController(FlipboardActivity activity, View view, Section section, FeedItem feedItem, UsageEvent.FlipItemNavFrom navFrom) {
        InlineFlipUIController controller = null;
        if (requireLogin(activity)) {
            controller = new InlineFlipUIController(activity, view, section, feedItem, navFrom);
            controller.show();
        }
        return controller;
    }

    public static void shareSelectedItem() {
        // Passes a null view and uses the shared current* state.
        createInlineFlipController(currentActivity, null, currentSection, currentItem, currentNavFrom);
    }

    /**
     * Marks the item unread and the section changed locally before the request, so the change
     * shows at once. Success refreshes activity content; failure is only logged and keeps the
     * local change.
     */
    public static void markItemUnread() {
        final User user = manager.user;
        List<FeedItem> items = new ArrayList<>();
        currentItem.isRead = false;
        currentSection.setChanged(true);
        items.add(currentItem);
        manager.getFlap().markUnread(user, currentSection.meta.remoteid, items, new Flap.JSONResultObserver() {
            @Override
            public final void notifySuccess(FLObject results) {
                FlipboardActivity.refreshContent();
            }

            @Override
            public final void notifyFailure(String errorMsg) {
                Log.defaultLog.warning("failed to mark unread %s ", currentItem.id);
            }
        });
    }

    /**
     * The section id is optional, but currentItem must be set, since its id is always read.
     */
    public static void openJsonExplorer() {
        Intent intent = new Intent(currentActivity, JsonExplorer.class);
        if (currentSection != null) {
            intent.putExtra("sectionId", currentSection.meta.remoteid);
        }
        intent.putExtra("feedItemId", currentItem.id);
        currentActivity.startActivity(intent);
    }

    public static void openItemInfo() {
        // Delegates to the recorded activity with the shared section and item.
        currentActivity.showItemInfo(currentSection, currentItem);
    }

    /**
     * Shows the flag confirmation; FlagDialogAdapter hides and flags the item only when the
     * positive button is pressed.
     */
    public static void flagItem(FlipboardActivity activity, Section section, FeedItem item) {
        FLAlertDialogFragment flagAlertFragment = new FLAlertDialogFragment();
        flagAlertFragment.setTitleId(R.string.flag_item_title);
        flagAlertFragment.setMessageId(R.string.flag_item_message);
        flagAlertFragment.setNegativeButtonId(R.string.cancel);
        flagAlertFragment.setPositiveButtonId(R.string.flag_button);
        flagAlertFragment.listener = new FlagDialogAdapter(item, section);
        flagAlertFragment.show(activity, "flag");
    }

    /**
     * Does nothing when the item has no source URL. The first entry of urls is preferred over the
     * source URL. When the item's content service has an account with stored cookies, the URL
     * opens in the app. Otherwise a VIEW intent goes to the browser with an application id extra.
     */
    public static void openInBrowser() {
        if (currentItem.sourceURL != null) {
            String url = currentItem.urls != null && !currentItem.urls.isEmpty() ? currentItem.urls.get(0) : currentItem.sourceURL;

            if (currentItem.contentService != null) {
                Account account = manager.user.getAccount(currentItem.contentService);
                if (account != null && account.userService.cookies != null) {
                    AndroidUtil.openUrlInApp(currentActivity, url, currentItem.sectionID);
                    return;
                }
            }

            Uri link = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard");
            currentActivity.startActivity(intent);
        }
    }

    public static void saveImage() {
        // Delegates to ImageSave with the shared activity, item and section.
        ImageSave.save(currentActivity, currentItem, currentSection);
    }

    /**
     * Any pending read-later item is cleared first. With a read-later service configured the item
     * is saved now. Otherwise a dialog offers to choose a service; only its positive button stores
     * the current item as pending and opens ReadLaterActivity for a result with request code 1.
     */
    public static void readLater() {
        currentActivity.pendingReadLaterItem = null;
        if (manager.user.getReadLaterServiceId() != null) {
            saveToReadLater(currentItem, currentActivity);
        } else {
            FLAlertDialogFragment loginToSaveFragment = new FLAlertDialogFragment();
            loginToSaveFragment.setTitleId(R.string.login_required_title);
            loginToSaveFragment.setMessageId(R.string.read_later_login_message);
            loginToSaveFragment.setNegativeButtonId(R.string.cancel);
            loginToSaveFragment.setPositiveButtonId(R.string.read_later_choose_service);
            loginToSaveFragment.listener = new FLDialogAdapter() {
                @Override
                public final void onPositiveClick(DialogFragment dialog) {
                    currentActivity.pendingReadLaterItem = currentItem;
                    Intent intent = new Intent(currentActivity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true);
                    currentActivity.startActivityForResult(intent, 1);
                }
            };
            loginToSaveFragment.show(currentActivity, "read_later");
        }
    }

    /**
     * Sends the promote request and, without waiting for its answer, updates the section locally.
     * The toc item's main item and cover image become the current item's, then the section is
     * persisted and refreshed, and observers get NEW_TOC_ITEM followed by END_UPDATE.
     * currentSection.tocItem must be non-null.
     */
    public static void setAsCover() {
        ShareHelperCallback callback = new ShareHelperCallback();
        ShareHelper.promoteToCover(currentSection, currentItem, callback);
        FeedItem tocItem = currentSection.tocItem;
        tocItem.mainItem = currentItem;
        tocItem.coverImage = currentItem.coverImage;
        currentSection.setTocItem(tocItem);
        currentSection.setChanged(true);
        currentSection.persist();
        currentSection.refresh(null);
        currentSection.notifyObservers(Section.Message.NEW_TOC_ITEM, null);

        // The END_UPDATE params report changes and refresh as true, together with the section's
        // end-of-feed flag and strategy.
        final FLObject params = new FLObject();
        params.put("changes", true);
        params.put("refresh", true);
        params.put("EOF", currentSection.isEndOfFeed());
        params.put("strategy", currentSection.strategy);
        currentSection.notifyObservers(Section.Message.END_UPDATE, params);

        // A FeedActivity also gets its cover redrawn, posted to the main thread.
        if (currentActivity instanceof FeedActivity) {
            manager.postOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    ((FeedActivity) currentActivity).updateCover(currentItem);
                }
            });
        }
    }

    /**
     * Asks ShareHelper to remove the current item from the current section. Both outcomes post to
     * the main thread: success posts an ItemHidden event with the removed message, failure shows a
     * toast.
     */
    public static void shareToFlipboard() {
        ShareHelper.removeItem(currentSection, currentItem, new Flap.JSONResultObserver() {
            @Override
            public final void notifySuccess(FLObject result) {
                manager.postOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        manager.user.eventBus.post(new SectionFragment.ItemHidden(currentItem, R.string.item_removed_message));
                    }
                });
            }

            @Override
            public final void notifyFailure(String errorMsg) {
                manager.postOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        currentActivity.getToast().showMessage(0, currentActivity.getResources().getString(R.string.remove_item_failed));
                    }
                });
            }
        });
    }

    // show a compose activity
    public static void openComposeWithAccount(Account account) {
        // Preselects the account's service when one is given and also passes the reference type.
        // Compose starts for a result with request code 2.
        Bundle referenceBundle = buildReferenceBundle(currentItem, currentSection);

        Intent intent = new Intent(currentActivity, ComposeActivity.class);

        if (account != null) {
            String service = account.getService();
            intent.putExtra("flipboard.extra.selectedAccount", service);
        }

        intent.putExtra("flipboard.extra.reference", referenceBundle.getString("flipboard.extra.reference"));
        intent.putExtra("flipboard.extra.reference.author", referenceBundle.getString("flipboard.extra.reference.author"));
        intent.putExtra("flipboard.extra.reference.link", referenceBundle.getString("flipboard.extra.reference.link"));
        intent.putExtra("flipboard.extra.reference.service", referenceBundle.getString("flipboard.extra.reference.service"));
        intent.putExtra("flipboard.extra.reference.title", referenceBundle.getString("flipboard.extra.reference.title"));
        intent.putExtra("flipboard.extra.reference.type", referenceBundle.getString("flipboard.extra.reference.type"));

        if (currentSection != null) {
            intent.putExtra("extra_section_id", currentSection.meta.remoteid);
        }

        currentActivity.startActivityForResult(intent, 2);
    }

    public static void loginAndCompose(ConfigService socialServiceConfig) {
        // Compose opens only after a successful login, with the account just found for that
        // service.
        showLoginDialog(currentActivity, socialServiceConfig, new SocialHelper$ServiceLoginObserver() {
            @Override
            public final void onLoginResult(boolean didLogIn, ConfigService service) {
                if (didLogIn) {
                    Account account = manager.user.getAccount(service.id);
                    openComposeWithAccount(account);
                }
            }
        });
    }

    /**
     * Offline shows an error. Otherwise an active activity is needed, and the primary item's
     * service decides the path. Without an account, a login dialog hands off to ShareLoginAdapter;
     * with one, the share buttons appear directly.
     */
    public static void shareToService(final FlipboardActivity activity, final Section section, final FeedItem item) {
        if (!NetworkManager.instance.isOnline()) { //offline
            FLToast.showError(activity, activity.getResources().getString(R.string.no_internet_connection));
        } else if (activity != null && activity.active) {
            FeedItem primaryItem = item.getPrimaryItem();
            ConfigService socialServiceConfig = manager.getConfigService(primaryItem.service);
            if (manager.user.getAccount(socialServiceConfig.id) == null) {
                FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                fragment.setTitleId(R.string.login_required_title);
                fragment.message = SocialFormatter.getShareLoginMessage(activity, socialServiceConfig);
                fragment.setNegativeButtonId(R.string.cancel);
                fragment.setPositiveButtonId(R.string.ok);
                fragment.listener = new ShareLoginAdapter(activity, socialServiceConfig, section, primaryItem);
                fragment.show(activity, "login");
                return;
            }
            showShareButtons(activity, section, primaryItem);
        }
    }

    /**
     * Offers up to two share actions, taken from the service's primary and secondary button
     * titles. Labels and listeners are added in pairs, so an index in one list matches the same
     * index in the other.
     */
    public static void showShareButtons(final FlipboardActivity activity, final Section section, final FeedItem item) {
        ConfigService socialServiceConfig = manager.getConfigService(item.service);

        final List<String> labelList = new ArrayList<>();
        final List<DialogInterface.OnClickListener> optionList = new ArrayList<>();
        ShareOptionsCallback callback = new ShareOptionsCallback(item, socialServiceConfig, activity);

        String primaryButtonTitle = socialServiceConfig.primaryShareButtonTitle();
        if (primaryButtonTitle != null) {
            labelList.add(primaryButtonTitle);
            DialogInterface.OnClickListener listener = new PrimaryShareClickListener(section, item, callback);
            optionList.add(listener);
        }

        String secondaryButtonTitle = socialServiceConfig.secondaryShareButtonTitle();
        if (secondaryButtonTitle != null) {
            labelList.add(secondaryButtonTitle);
            DialogInterface.OnClickListener listener = new SecondaryShareClickListener(item, activity, section);
            optionList.add(listener);
        }

        // One option runs at once with a null dialog and index 0, with no chooser; two options
        // show a chooser; with none nothing happens.
        if (optionList.size() == 1) {
            DialogInterface.OnClickListener listener = optionList.get(0);
            listener.onClick(null, 0);
        } else if (labelList.size() > 1) {
            FLAlertDialogFragment fragment = new FLAlertDialogFragment();
            fragment.items = labelList.toArray(new CharSequence[0]);
            fragment.listener = new ShareChoiceAdapter(optionList);
            fragment.show(activity, "choose");
        }
    }

    public static boolean isStatusPost(FeedItem item) {
        // Checks the primary item's type, not the item's own, so a wrapper around a status also
        // counts.
        return item.getPrimaryItem().type.equals("status");
    }

    /**
     * Shows a login prompt naming the service; ServiceLoginAdapter gets the observer that will
     * receive the login result.
     */
    public static void showLoginDialog(FlipboardActivity activity, ConfigService socialService, final SocialHelper$ServiceLoginObserver loginObserver) {
        FLAlertDialogFragment fragment = new FLAlertDialogFragment();
        fragment.setTitleId(R.string.login_required_title);
        fragment.message = Format.format(activity.getString(R.string.login_to_service_message_format), socialService.getName());
        fragment.setNegativeButtonId(R.string.cancel);
        fragment.setPositiveButtonId(R.string.ok);
        fragment.listener = new ServiceLoginAdapter(activity, socialService, loginObserver);
        fragment.show(activity, "login");
    }

    /**
     * Runs only for an active activity and a shareable item with an id and type, excluding section
     * covers and synthetic profile pages. It gives haptic feedback, records the shared current*
     * state, and builds option keys in display order for ItemShareOptionsFragment.
     */
    public static void showItemShareOptions(FlipboardActivity activity, Section section, FeedItem item) {
        if (activity != null && activity.active && item != null && item.id != null && item.type != null &&
                !item.type.equals("sectionCover") && !item.type.equals("synthetic-client-profile-page") && item.canShareLink) {

            View view = activity.findViewById(android.R.id.content);
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            currentActivity = activity;
            currentSection = section;
            currentItem = item;
            currentNavFrom = UsageEvent.FlipItemNavFrom.detail;

            List<String> options = new ArrayList<>();

            if (item.canShareLink && !FlipboardManager.isReadOnlyMode()) {
                options.add("option_add_to_magazine");
            }
            // Remove and promote need edit rights and a magazine target on the section; section
            // must be non-null here.
            if (section.isEditableBy(manager.user) && section.meta != null && section.meta.magazineTarget != null) {
                options.add("option_remove_from_magazine");
                options.add("option_promote_to_cover");
            }
            if (item.canSaveImage()) {
                options.add("option_save_image_to_disk");
            }
            if (User.hasReadLaterService()) {
                options.add("option_read_later");
            }
            // View on web and flag are offered for every item that passes the guard.
            options.add("option_view_on_web");
            options.add("option_flag_inappropriate");
            if (manager.debugBuild && manager.bugReportEnabled) {
                options.add("option_report_bug");
            }
            if (manager.debugBuild) {
                options.add("option_debug");
            }
            // Mark unread needs the item to allow both reading and unreading and to be read
            // already.
            if (item.canRead && item.canUnread && item.isRead) {
                options.add("option_mark_unread");
            }

            ItemShareOptionsFragment fragment = new ItemShareOptionsFragment();
            fragment.extraOptionKeys = options;
            fragment.section = section;
            fragment.feedItem = item;
            fragment.show(activity, "item_share_options");
        }
    }

    /**
     * Does nothing without a read-later service or a source URL. Both results are posted to the
     * main thread: success submits a usage event and shows a saved toast naming the service;
     * failure logs and shows a failure toast.
     */
    public static void saveToReadLater(final FeedItem item, final FlipboardActivity activity) {
        final String accountId = manager.user.getReadLaterServiceId();
        if (accountId != null && item.sourceURL != null) {
            final String serviceName = manager.getConfigService(accountId).getName();
            Flap flap = manager.getFlap();
            final User user = manager.user;
            flap.new SaveRequest(user).save(accountId, item, new Flap.JSONResultObserver() {
                @Override
                public final void notifySuccess(FLObject result) {
                    manager.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            new UsageEvent(UsageEvent.EventAction.read_later, UsageEvent.EventCategory.general)
                                    .set(UsageEvent.CommonEventData.type, serviceName)
                                    .submit();

                            String savedToServiceMessage = Format.format(activity.getString(R.string.read_later_saved_format), serviceName);

                            activity.getToast().showMessage(0, savedToServiceMessage);
                        }
                    });
                }

                @Override
                public final void notifyFailure(String errorMsg) {
                    log.warning("failed to save item to %s [%s]: %s", accountId, item.sourceURL, errorMsg);
                    manager.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            String failedToSaveToMessage = Format.format(activity.getString(R.string.read_later_save_failed_format), serviceName);

                            activity.getToast().showMessage(0, failedToSaveToMessage);
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the author menu for a section link: view profile, mute options and report, each label
     * paired with its listener at the same index for ChooserAdapter.
     */
    public static void showSectionLinkMenu(final FlipboardActivity activity, final Section section, final FeedSectionLink link, FeedItem item, final FLPopoverWindow popover) {
        // The assert is checked only when assertions are enabled at runtime.
        assert (link.username != null);

        // Without an item, one is built from the link so that service and user checks have
        // something to read.
        if (item == null) {
            item = new FeedItem(link);
        }

        ConfigService socialServiceConfig = manager.getConfigService(item.service);

        List<String> labelList = new ArrayList<>();
        List<DialogInterface.OnClickListener> optionList = new ArrayList<>();

        // View profile is offered only when the link may show a section other than the current
        // one, as decided by canShowSection.
        if (link.canShowSection(section.meta.remoteid)) {
            labelList.add(activity.getResources().getString(R.string.view_profile));
            optionList.add(new SectionLinkMenuListener(popover, section, link, activity));
        }

        if (section.isMutable()) {
            labelList.add(Format.format(activity.getResources().getString(R.string.mute_author_in_section_format), section.getTitle()));
            optionList.add(createMuteListener(activity, socialServiceConfig, section, item));
        }

        // A mute with no section is always listed. Its label says everywhere only when a
        // section-scoped mute is listed too.
        labelList.add(Format.format(activity.getResources().getString(section.isMutable() ? R.string.mute_author_everywhere_label : R.string.mute_author_label)));

        optionList.add(createMuteListener(activity, socialServiceConfig, null, item));

        // Reporting needs the item's service to equal the hard-coded service id (ignoring case)
        // and a user id that is not the signed-in user's.
        boolean isFlipboardAccountSameAsCurrentLoggedIn = item.userid != null && item.userid.equals(manager.user.uid);
        boolean canReport =
                ((item.service != null && item.service.equalsIgnoreCase("flipboard")) &
                        item.userid != null) &&
                        !isFlipboardAccountSameAsCurrentLoggedIn;

        if (canReport) {
            labelList.add(Format.format(activity.getResources().getString(R.string.report_user)));
            optionList.add(new ReportClickListener(activity, section, item));
        }

        FLAlertDialogFragment fragment = new FLAlertDialogFragment();
        fragment.items = labelList.toArray(new CharSequence[0]);
        fragment.listener = new ChooserAdapter(optionList);
        fragment.show(activity, "choose");
    }

    /**
     * The mute is scoped to the section when a mutable section is given; the menu's entry for
     * everywhere gives none. The author is muted only after confirmation.
     */
    private static DialogInterface.OnClickListener createMuteListener(final FragmentActivity activity, final ConfigService socialServiceConfig, final Section section, final FeedItem item) {
        return new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Rechecked at tap time: a null or immutable section makes this a mute with no
                // section, both in the message and in the call below.
                final boolean hasSection = section != null && section.isMutable();

                FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                fragment.setTitleId(R.string.mute_author_title);
                String authorName = ItemDisplayUtil.getAuthorName(item);
                if (hasSection) {
                    fragment.message = Format.format(activity.getResources().getString(R.string.mute_author_in_section_message),
                            authorName, socialServiceConfig.getName(), section.getTitle());
                } else {
                    fragment.message = Format.format(activity.getResources().getString(R.string.mute_author_message),
                            authorName, socialServiceConfig.getName());
                }
                fragment.setNegativeButtonId(R.string.cancel);
                fragment.setPositiveButtonId(R.string.mute_button);

                fragment.listener = new FLDialogAdapter() {
                    @Override
                    public final void onPositiveClick(DialogFragment fragment) {
                        User user = manager.user;
                        if (hasSection) {
                            user.muteAuthor(item, section);
                        } else {
                            user.muteAuthor(item, null);
                        }
                    }
                };
                fragment.show(activity, "mute");
            }
        };
    }

    /**
     * Opens the social card for an item, unless navigation is blocked
     * or the item belongs to the Google Reader service.
     */
    public static void openSocialCardFragment(View anchorView, Section section, FeedItem item, FeedItem referringItem, UsageEvent.SocialCardNavFrom navFrom) {

        if (manager.isNavigationBlocked()) {
            return;
        }

        // The anchor view's context must be a FlipboardActivity, or the cast fails.
        FlipboardActivity activity = (FlipboardActivity) anchorView.getContext();
        if (!activity.active) {
            return;
        }

        // When hasSocialContext and isGoogleReaderItem are both false, the hard-coded service
        // config is used; otherwise the primary item's service decides.
        String serviceName =
                (!item.hasSocialContext() && !item.isGoogleReaderItem())
                        ? "flipboard"
                        : item.getPrimaryItem().service;

        ConfigService socialServiceConfig = FlipboardManager.instance.getConfigService(serviceName);
        if (socialServiceConfig.id.equals("googlereader")) {
            return;
        }

        SocialCardFragment fragment = new SocialCardFragment();
        fragment.item = item;
        fragment.sourceItem = item;
        fragment.referringItem = referringItem;
        fragment.section = section;
        // Shown as a modal with its own theme, keeping both item and sourceItem as the given item.
        fragment.modal = true;
        fragment.setTheme(R.style.social_card_modal_theme);
        fragment.navFrom = navFrom;
        fragment.show(activity, "social_card");
    }

    /**
     * Submits one item-category usage event; section and its partnerMeta must be non-null.
     */
    public static void logItemUsage(UsageEvent.EventAction action, Section section, FeedItem item, String targetId) {
        User user = FlipboardManager.instance.user;
        String paywallStatus = user.getPaywallStatus(item.contentService);

        UsageEvent event = new UsageEvent(action, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.section_id, section.meta.remoteid)
                .set(UsageEvent.CommonEventData.url, item.sourceURL)
                .set(UsageEvent.CommonEventData.item_type, item.type)
                .set(UsageEvent.CommonEventData.display_style, item.getDisplayStyle())
                .set(UsageEvent.CommonEventData.partner_id, section.partnerMeta.partnerId)
                .set(UsageEvent.CommonEventData.item_partner_id, item.getPartnerID())
                .set(UsageEvent.CommonEventData.sponsored_campaign, item.sponsoredCampaign)
                .set(UsageEvent.CommonEventData.server_properties, item.getAdditionalUsage())
                .set(UsageEvent.CommonEventData.source, item.getSource())
                .set(UsageEvent.CommonEventData.partner_paywall_status, paywallStatus)
                .set(UsageEvent.CommonEventData.target_id, targetId);

        // The access level is added for every paywall status other than "unauthenticated",
        // including null.
        if (!"unauthenticated".equals(paywallStatus)) {
            event.set(UsageEvent.CommonEventData.partner_paywall_access_level, user.getPaywallAccessLevel(item.contentService));
        }

        // Collects distinct magazine ids from the links of each referrer's original flip.
        // Duplicates collapse in the set, so two referrers flipped into m1 and one into m2 give
        // "m1,m2" in no fixed order.
        if (item.referredByItems != null) {
            Set<String> idSet = new HashSet<>();
            for (FeedItem referringItem : item.referredByItems) {
                FeedItem original = referringItem.originalFlip;

                if (original != null && original.sectionLinks != null) {
                    for (FeedSectionLink link : original.sectionLinks) {
                        if (link.isMagazine()) {
                            idSet.add(link.remoteid);
                        }
                    }
                }
            }
            if (!idSet.isEmpty()) {
                event.set(UsageEvent.CommonEventData.magazine_list, Format.join(",", idSet));
            }
        }

        event.submit();
    }

    /**
     * Submits a section-category usage event; the item id is sent in the url field.
     */
    public static void logSectionUsage(UsageEvent.EventAction action, Section section, String itemId, String targetId) {
        new UsageEvent(action, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.section_id, section.meta.remoteid)
                .set(UsageEvent.CommonEventData.url, itemId)
                .set(UsageEvent.CommonEventData.partner_id, section.partnerMeta.partnerId)
                .set(UsageEvent.CommonEventData.target_id, targetId)
                .submit();
    }
}
