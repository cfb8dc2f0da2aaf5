/*
 * Matching in MessengerService$IncomingHandler uses valueOf, which is exact, so requests must name
 * these kinds in upper case.
 */
package flipboard.remoteservice;

/**
 * The kinds of content an outside app asks the library feeds for: the fourth selection argument
 * of a feed query and the last part of a feed key (lower case).
 */
public enum FLFeedItemContentProvider$ContentType {
    ARTICLES, PHOTOS, VIDEOS
}
