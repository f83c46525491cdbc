/*
 * Wraps JobIntentService work dequeuing so that a SecurityException from the superclass is logged
 * and becomes a null result, which callers read as no more queued work.
 */
package androidx.core.app;

import com.pelrivik.android.base.utils.L;

/**
 * {@link androidx.core.app.JobIntentService}封装父类，dequeueWork 抛出 SecurityException 时返回 null
 */
public abstract class BaseJobIntentService extends JobIntentService {
    @Override
    public JobIntentService.GenericWorkItem dequeueWork() {
        JobIntentService.GenericWorkItem jobWorkItem = null;
        try {
            jobWorkItem = super.dequeueWork();
        } catch (SecurityException e) {
            L.log("BaseJobIntentService dequeueWork err : " + e.getMessage());
            L.log(e.getMessage());
        }
        return jobWorkItem;
    }
}
