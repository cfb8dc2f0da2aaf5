/*
 * One callback per login attempt, carrying whether it succeeded and which service it concerned.
 */
package flipboard.util;

import flipboard.model.ConfigService;

/** Hears how a login to a service asked for by SocialHelper.showLoginDialog ended. */
public interface SocialHelper$ServiceLoginObserver {
    void onLoginResult(boolean didLogIn, ConfigService service);
}
