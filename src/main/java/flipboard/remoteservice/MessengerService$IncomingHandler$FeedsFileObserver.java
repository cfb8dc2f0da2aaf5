/*
 * Runs one client feed request once the feeds file has finished loading, whether it loaded, failed
 * or is in maintenance. It builds the section fetch args from the client's registration bundle and
 * the request token, then checks the network. Next it resolves the section id from category,
 * locale and content type, finds or adds the section, and attaches a SectionObserver that will
 * send the reply. Finally it logs a usage event and fetches either new items or, when there is a
 * pageKey, more items. Every path ends by removing this observer from the feeds file.
 */
package flipboard.remoteservice;

import android.os.Bundle;
import android.os.Messenger;

import flipboard.io.NetworkManager;
import flipboard.io.UsageEventV1;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.Section;
import flipboard.util.Log;

import java.util.Locale;

/**
 * Callback for the feeds file. Replies with an error or starts fetching the section for the client.
 */
class MessengerService$IncomingHandler$FeedsFileObserver implements RemoteWatchedFile.Observer {
    final Bundle requestData;
    final String categoryId;
    final Locale locale;
    final FLFeedItemContentProvider$ContentType contentType;
    final String sectionName;
    final Messenger messenger;
    final MessengerService$IncomingHandler handler;

    MessengerService$IncomingHandler$FeedsFileObserver(MessengerService$IncomingHandler incomingHandler, Messenger messenger, Bundle requestData, String categoryId, Locale locale, FLFeedItemContentProvider$ContentType contentType, String sectionName) {
        this.handler = incomingHandler;
        this.messenger = messenger;
        this.requestData = requestData;
        this.categoryId = categoryId;
        this.locale = locale;
        this.contentType = contentType;
        this.sectionName = sectionName;
    }

    @Override
    public final void onFileLoaded(String path, byte[] data, boolean isCompressed) {
        processRequest();
    }

    @Override
    public final void onFailure(String error) {
        MessengerService.log.logMessage("feeds file failed: %s", error);
        processRequest();
    }

    @Override
    public final void onMaintenance(String status) {
        MessengerService.log.logMessage("feeds file maintenance: %s", status);
        processRequest();
    }

    private void processRequest() {
        boolean isLoadMore = false;
        // Null when the client never registered or has unregistered. In that case the fetch args
        // stay empty, and the event leaves out externalApp and libraryVersion.
        Bundle initialMessageBundle = this.handler.service.clientBundles.get(this.messenger);
        Bundle sectionArgs = new Bundle();
        if (initialMessageBundle != null) {
            sectionArgs.putString("apic", initialMessageBundle.getString("AppPackageName"));
            sectionArgs.putString("apiv", initialMessageBundle.getString("LibraryVersion"));
            sectionArgs.putString("apit", this.requestData.getString("token"));
        }

        // Offline requests are answered with NO_NETWORK_CONNECTIVITY without touching any section.
        if (NetworkManager.instance.isOnline()) {
            // Null when category, locale and type map to no section; that case is answered with
            // INVALID_ARGUMENTS.
            String sectionId = RemoteServiceUtil.getSectionId(this.categoryId, this.locale, this.contentType);
            if (sectionId != null) {
                String pageKey = this.requestData.getString("pageKey");
                if (sectionId == null) {
                    Log.defaultLog.logMessage("Invalid section id for: %s", this.sectionName);
                    MessengerService.reply(this.handler.service, this.sectionName, false, this.messenger, MessengerService$ErrorMessage.INVALID_ARGUMENTS.toString());
                } else {
                    Section section = RemoteServiceUtil.findSection(sectionId);
                    if (section == null) {
                        Log.defaultLog.logMessage("Adding section to Flipboard: " + this.sectionName);
                        // A new section is flagged as a library section and added to the user's
                        // sections before it is fetched.
                        section = new Section(sectionId, null, null, null, false);
                        section.meta.isLibrarySection = true;
                        FlipboardManager.instance.user.addSection(section, false, true, null);
                    }
                    // Attached before the fetch starts, so the END_UPDATE, EXCEPTION or RELOGIN
                    // message that ends the fetch cannot be missed.
                    section.addObserver(new MessengerService$IncomingHandler$SectionObserver(this.handler, this.messenger, this.sectionName));
                    UsageEventV1 event = new UsageEventV1("get");
                    event.setField("what", "section");
                    event.setField("sectionIdentifier", section.meta.remoteid);
                    // Any non-null pageKey, even an empty one, makes this a load-more request.
                    if (pageKey != null) {
                        isLoadMore = true;
                    }
                    event.setField("isLoadMore", isLoadMore);
                    String externalApp = sectionArgs.getString("apic");
                    if (externalApp != null) {
                        event.setField("externalApp", externalApp);
                    }
                    String libraryVersion = sectionArgs.getString("apiv");
                    if (libraryVersion != null) {
                        event.setField("libraryVersion", libraryVersion);
                    }
                    // For example, "news_US_ARTICLES" is sent as "news_us_articles".
                    event.setField("sectionType", this.sectionName.toLowerCase(Locale.US));
                    event.send();
                    // Both calls pass sectionArgs, so the fetch carries the client's package,
                    // library version and token.
                    if (isLoadMore) {
                        section.fetchMore(true, pageKey, sectionArgs);
                    } else {
                        section.fetchNew(true, null, true, sectionArgs);
                    }
                }
            } else {
                MessengerService.reply(this.handler.service, this.sectionName, false, this.messenger, MessengerService$ErrorMessage.INVALID_ARGUMENTS.toString());
            }
        } else {
            MessengerService.reply(this.handler.service, this.sectionName, false, this.messenger, MessengerService$ErrorMessage.NO_NETWORK_CONNECTIVITY.toString());
        }
        // Runs on every path, so each request is handled once even if the file reloads later.
        this.handler.service.feedsFile.removeObserver(this);
    }
}
