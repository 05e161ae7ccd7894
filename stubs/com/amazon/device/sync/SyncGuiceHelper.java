// Stand-in for the sync SDK's injector: sets the @Inject fields of an object; the only binding
// that its callers need is DCPLog, one logger for each class, tagged with its name.
package com.amazon.device.sync;

import android.content.Context;

import com.amazon.com.google.inject.Inject;
import com.amazon.dcp.framework.DCPLog;

import java.lang.reflect.Field;

public final class SyncGuiceHelper {

    private SyncGuiceHelper() {}

    public static void injectMembers(Context context, Object target) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Inject.class)) {
                    continue;
                }
                if (field.getType() != DCPLog.class) {
                    throw new IllegalArgumentException("No binding for " + field);
                }
                field.setAccessible(true);
                try {
                    field.set(target, new DCPLog(target.getClass().getSimpleName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
