package flipboard.model;

/** A service the app works with (its own, social and read-later services), as the config lists it. */
public class ConfigService {
    public String id;
    public String name;
    /** The URL of the service's icon; a path is on the content server. */
    public String icon;
    /** True for the services that keep items to read later. */
    public boolean readLater;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
