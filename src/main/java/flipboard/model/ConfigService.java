package flipboard.model;

/** A service the app works with (a social network, a read-later service), as config.json lists it. */
public class ConfigService {
    public String id;
    public String name;
    /** URL of the service's icon. */
    public String icon;
    /** Items can be shared to it from the app's compose screen. */
    public boolean canCompose;
    /** Likes made on it may be taken back. */
    public boolean canUnlike;
    /** Items can be saved to it to read later. */
    public boolean readLaterService;
    public String pastTenseLikeAlertTitle;
    public String primaryShareButtonTitle;
    public String secondaryShareButtonTitle;
    public String pastTenseShareAlertTitle;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String pastTenseLikeAlertTitle() {
        return pastTenseLikeAlertTitle;
    }

    public String primaryShareButtonTitle() {
        return primaryShareButtonTitle;
    }

    public String secondaryShareButtonTitle() {
        return secondaryShareButtonTitle;
    }
}
