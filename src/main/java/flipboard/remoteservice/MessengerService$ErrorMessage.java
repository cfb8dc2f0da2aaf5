/*
 * Each constant's toString, which is its name, is the error text the reply carries.
 */
package flipboard.remoteservice;

/** Why the library service could not answer a client's request (the reply's errorMessage). */
enum MessengerService$ErrorMessage {
    TIMEOUT, INVALID_ARGUMENTS, NO_NETWORK_CONNECTIVITY
}
