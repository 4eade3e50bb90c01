package app.net.callback;

/**
 * Listener type of SuggestRequester, implemented by ContentRepository.
 * It declares no methods: the requester casts it back to its one implementer.
 */
public interface CancelListener {
}
