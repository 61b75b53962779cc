/*
 * Exposes the app's JPush message permission name as a compile-time constant.
 */
package com.alvatix.youli;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.alvatix.youli.permission.JPUSH_MESSAGE";
    }
}
