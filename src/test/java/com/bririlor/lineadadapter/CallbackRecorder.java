package com.bririlor.lineadadapter;

import com.google.android.gms.ads.AdError;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The host's side in the adapter tests: records each callback an adapter reports (an error with its code). */
final class CallbackRecorder {
    final List<String> events = new ArrayList<>();
    /** The ad last handed to onSuccess. */
    Object loaded;

    /** A recorder of the given callback type; a success answers a recorder of the ad's callback type. */
    @SuppressWarnings("unchecked")
    <T> T of(Class<T> type, Class<?> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("onSuccess")) {
                loaded = args[0];
            }
            events.add(method.getName() + (args != null && args[0] instanceof AdError ? " " + ((AdError) args[0]).getCode() : ""));
            return method.getReturnType() == void.class ? null : of(answer, null);
        });
    }
}
