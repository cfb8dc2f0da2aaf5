/*
 * A plain account record: the service it signs in to, its entitlement, profile info with metrics,
 * web session cookies and tokens. The nested UserInfo, UserService and Credentials objects are
 * created with the account, so they are never null unless replaced, though their fields start out
 * null.
 */
package flipboard.service;

import flipboard.model.Metric;

import java.util.List;
import java.util.Map;

/** A user's sign-in with one service. */
public class Account {
    public String service;
    public String name;
    /**
     * Read through isEntitled; false until it is set.
     */
    public boolean entitled;
    public UserInfo userInfo = new UserInfo();

    public static class UserInfo {
        public String screenname;
        public String email;
        public String subscriptionLevel;
        /** The URL of the user's picture on the service. */
        public String imageURL;
        public String description;
        public List<Metric> metrics;

        public String getProfileImage() {
            return imageURL;
        }
    }

    public String getService() {
        return service;
    }

    public boolean isEntitled() {
        return entitled;
    }

    /** The account's session with its service: the cookies its web pages take. */
    public UserService userService = new UserService();

    public static class UserService {
        public Map<String, String> cookies;
    }

    /** The tokens the account was signed in with. */
    public Credentials credentials = new Credentials();

    public static class Credentials {
        public String accessToken;
        public String refreshToken;
    }

    public String getName() {
        return name;
    }
}
