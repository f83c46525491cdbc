package app.common.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Its callbacks do nothing, so all instances behave alike.
 */
public class EmptySubscriber implements Observer<Object> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object o) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
