/*
 * Helpers for the remote-service classes. getSectionId maps a category, a locale and a content
 * type to a section id stored in the watched externalLibraryFeeds.json file. findSection looks up
 * one of the current user's sections by its remote id.
 */
package flipboard.remoteservice;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.Section;
import flipboard.util.Log;
import flipboard.util.Log$Level;

import java.util.Locale;

public class RemoteServiceUtil {
    public static String getSectionId(String categoryId, Locale deviceLocale, FLFeedItemContentProvider$ContentType contentType) {
        if (categoryId == null || categoryId.length() == 0 || deviceLocale == null) {
            Log.logWithLevel(Log$Level.ERROR, "Get section id null. Either categoryId is null/empty or locale is none");
            return null;
        }
        String result = null;
        RemoteWatchedFile file = FlipboardManager.instance.watchRemoteFile("externalLibraryFeeds.json", null);
        // Callers get null at once when the file is not ready; nothing waits for it to load.
        if (!file.ready) {
            Log.logWithLevel(Log$Level.ERROR, "Get section id null. WatchFile not ready");
            return null;
        }
        byte[] data = file.getData();
        if (data != null) {
            FLObject feeds = JsonSerializationWrapper.fromJson(data, FLObject.class);
            String countryCode = deviceLocale.getCountry().toLowerCase(Locale.US);
            if (countryCode.length() == 0) {
                countryCode = "unknown";
            }
            // For category news and locale en_GB the key is news_gb_ followed by the lowercased
            // type name; a locale with no country gives news_unknown_ instead.
            String key = new StringBuilder(categoryId).append("_").append(countryCode).append("_").append(contentType.toString().toLowerCase(Locale.US)).toString();
            result = feeds.getString(key);
            Log.logWithLevel(Log$Level.DEBUG, "Found section for API lib [Key: %s] [result: %s]", key, result);
        } else {
            Log.logWithLevel(Log$Level.ERROR, "Feeds file was supposed to be ready, but it had no data");
        }
        return result;
    }

    public static Section findSection(String authorLevelSectionId) {
        for (Section section : FlipboardManager.instance.user.sections) {
            // Linear scan over the user's sections that returns the first match, or null after the
            // loop when none matches.
            if (section.meta.remoteid.equals(authorLevelSectionId)) {
                return section;
            }
        }
        return null;
    }
}
