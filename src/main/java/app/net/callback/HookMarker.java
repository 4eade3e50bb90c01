package app.net.callback;

/**
 * Listener type of the screenshot saver, implemented by ScreenshotFragment.
 * It declares no methods: the requester casts it back to its one implementer.
 */
public interface HookMarker {
}
