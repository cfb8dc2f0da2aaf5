package flipboard.model;

/** A service the app works with (its own, social and read-later services), as the config lists it. */
public class ConfigService {
    public String id;
    public String name;
    /** The URL of the service's icon; a path is on the content server. */
    public String icon;
    /** True for the services that keep items to read later. */
    public boolean readLater;
    /** Colour of the service's sign-in tile, hex without '#'. */
    public String tocServiceTileColor;
    public String signInText;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String tocSignInText() {
        return signInText;
    }
}
