package flipboard.model;

/** A service the app can sign in to, as config.json describes it. */
public class ConfigService {
    public String id;
    public String name;
    public String icon;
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
