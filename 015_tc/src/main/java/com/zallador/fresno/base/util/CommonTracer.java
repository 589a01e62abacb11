package com.zallador.fresno.base.util;

/**
 * Hands out the local tracers of a process.
 */
public class CommonTracer {
    private CommonTracer() {
    }

    public static Tracer getTracer(String name, String bundle) {
        return getTracer(name, bundle, null);
    }

    public static Tracer getTracer(String name, String bundle, String parentBundle) {
        return new SimpleTracer(name, bundle, parentBundle);
    }
}
