/*
 * A process-wide event bus: one serialized PublishProcessor carries every posted object, and
 * subscribers filter the stream by class. Posts made while nobody is subscribed are dropped, not
 * buffered.
 */
package app.common.base;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 *description   EventBus
 */
public class RxBus {

    public final FlowableProcessor<Object> subject;

    public RxBus() {
        subject = PublishProcessor.create().toSerialized();
    }

    public static class SingletonHolder {
        public static final RxBus INSTANCE = new RxBus();
    }

    public static RxBus getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void post(Object message) {
        synchronized (RxBus.class) {
            if (hasSubscribers()) {
                subject.onNext(message);
            }
        }
    }

    public <T> Flowable<T> toObservable(Class<T> type) {
        // ofType passes instances of type and its subclasses and drops everything else.
        return subject.ofType(type);
    }

    public boolean hasSubscribers() {
        return subject.hasSubscribers();
    }
}
