/*
 * A service entry from the config: who the service is, what it allows, and the texts the app shows
 * for sign-in, likes and shares, read through plain accessors. The accessors return the raw fields
 * unchanged, so any of them is null when the config leaves it out.
 */
package flipboard.model;

/** A service the app works with (its own, social and read-later services), as the config lists it. */
public class ConfigService {
    public String id;
    public String name;
    /** The URL of the service's icon; a path is on the content server. */
    public String icon;
    /** Items can be shared to it from the app's compose screen. */
    public boolean canCompose;
    /** Likes made on it may be taken back. */
    public boolean canUnlike;
    /** True for the services that keep items to read later. */
    public boolean readLaterService;
    /** Colour of the service's sign-in tile, hex without '#'. */
    public String tocServiceTileColor;
    /**
     * Text for the service's sign-in tile, returned by tocSignInText.
     */
    public String signInText;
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

    public String tocSignInText() {
        return signInText;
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
