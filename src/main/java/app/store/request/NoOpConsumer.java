package app.store.request;

import g.b.k.b;

/**
 * Consumer that ignores the value it receives.
 */
public final class NoOpConsumer implements b {

	/**
	 * Single shared instance. The class holds no state.
	 */
	public static final NoOpConsumer INSTANCE = new NoOpConsumer();

	private NoOpConsumer() {
	}

	@Override
	public final void a(Object t) {
	}
}
