package flipboard.service;

import java.util.Map;

/** A user's sign-in with one service. */
public class Account {
    public String service;
    public String name;
    public boolean entitled;
    public UserInfo userInfo = new UserInfo();

    public static class UserInfo {
        public String screenname;
        public String email;
        public String subscriptionLevel;
        public String imageURL;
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
}
