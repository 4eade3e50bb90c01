package app.core;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** Static hub for event distribution. */
public final class TypedEvents {
  // One subject shared by all typed events
  public static final Subject<Object> subject = PublishSubject.create().toSerialized();

  /**
   * Subscribes to events that are instances of clazz, subclasses included, posted after this call.
   * Dispose the result to stop delivery.
   */
  public static <T> Disposable filterByType(Class<T> clazz, Consumer<? super T> consumer) {
    return subject
        .ofType(clazz)
        .subscribe(consumer);
  }
}
