package flipboard.service;

import flipboard.model.Metric;

import java.util.List;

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
        public String description;
        public String profileImage;
        public List<Metric> metrics;

        public String getProfileImage() {
            return profileImage;
        }
    }

    public String getService() {
        return service;
    }

    public boolean isEntitled() {
        return entitled;
    }

    public String getName() {
        return name;
    }
}
