package app.store.request;

import io.reactivex.functions.Consumer;

/**
 * Consumer that ignores the value it receives.
 */
public final class NoOpConsumer implements Consumer {

	/**
	 * Single shared instance. The class holds no state.
	 */
	public static final NoOpConsumer INSTANCE = new NoOpConsumer();

	private NoOpConsumer() {
	}

	@Override
	public final void accept(Object t) {
	}
}
