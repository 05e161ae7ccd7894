// Stand-in for the injection annotation of the repackaged Guice: marks the fields that
// SyncGuiceHelper.injectMembers sets.
package com.amazon.com.google.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject {
}
