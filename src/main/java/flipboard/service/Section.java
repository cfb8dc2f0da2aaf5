package flipboard.service;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/** A feed the user can open: its description from the server and the items fetched for it. */
public class Section {
    public final Meta meta;
    public final PartnerMeta partnerMeta = new PartnerMeta();
    public final List<FeedItem> items = new ArrayList<>();

    /** How the content server describes a section. */
    public static class Meta {
        public String remoteid;
        public String title;
        public String service;
    }

    public static class PartnerMeta {
        public String partnerId;
    }

    public Section(Meta meta) {
        this.meta = meta;
    }

    public String getTitle() {
        return meta.title;
    }

    /** The id of the user's own section, the cover stories. */
    public static final String USER_SECTION_ID = "auth/flipboard/coverstories";
}
