package app.store.request;

/**
 * Requester slot of ContentRepository that the present code never calls: the repository creates
 * one and the activity only reads the field on release. It has no state and no requests.
 */
public class Placeholder {
}
