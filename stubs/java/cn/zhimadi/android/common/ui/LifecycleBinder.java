/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.ui;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.processors.PublishProcessor;

/**
 * Ends bound streams when destroy() is called. A stream cut this way is cancelled upstream and
 * signals nothing more downstream (no onComplete), so no callback reaches a destroyed screen.
 */
public final class LifecycleBinder {
    private final PublishProcessor<Object> destroyEvents = PublishProcessor.create();

    public <T> FlowableTransformer<T, T> bindUntilDestroy() {
        return upstream -> Flowable.defer(() -> {
            final boolean[] destroyed = {false};
            return upstream
                    .takeUntil(destroyEvents.doOnNext(event -> destroyed[0] = true))
                    .concatWith(Flowable.defer(() -> destroyed[0] ? Flowable.<T>never() : Flowable.<T>empty()));
        });
    }

    public void destroy() {
        destroyEvents.onNext(Boolean.TRUE);
    }
}
