// Stand-in for the Flutter engine's messenger, plain: no codec, no threads. The Dart side (the start
// example, the tests) calls a method on a channel with callFromDart and gets the answer through its
// Result; the calls the app invokes on Dart are kept in callsToDart, in order.
package io.flutter.plugin.common;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<Map.Entry<String, MethodCall>> callsToDart = new ArrayList<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void invokeOnDart(String channel, MethodCall call) {
        // Only recorded here, and nothing on the Dart side answers, where Flutter sends the call
        // to Dart through the engine.
        callsToDart.add(new AbstractMap.SimpleEntry<>(channel, call));
    }

    /** Dart side: a channel without a handler answers notImplemented, as Flutter does. */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
