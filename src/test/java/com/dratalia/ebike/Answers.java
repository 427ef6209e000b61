/*
 * Records every value passed to a JS callback, in arrival order, so tests can read the answers
 * back.
 */
package com.dratalia.ebike;

import com.taobao.weex.bridge.JSCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * What JS would get through one callback: every answer, in order.
 */
public class Answers implements JSCallback {

    /**
     * A copy-on-write list, so a module thread can add answers while the test thread reads the
     * list.
     */
    public final List<Object> all = new CopyOnWriteArrayList<>();

    @Override
    public void invoke(Object data) {
        all.add(data);
    }

    /**
     * Answers that keep the callback alive are recorded in the same way as ordinary ones.
     */
    @Override
    public void invokeAndKeepAlive(Object data) {
        all.add(data);
    }

    /** The last answer as a map, waiting up to five seconds for it to come from another thread. */
    public Map<?, ?> last() throws InterruptedException {
        // Polls every 10 ms, but only while the list is still empty. Once any answer exists, the
        // latest one is returned at once, even if more answers are still on their way.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (all.isEmpty() && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        // Returns null on timeout, and throws ClassCastException when the last answer is not a
        // map.
        return all.isEmpty() ? null : (Map<?, ?>) all.get(all.size() - 1);
    }
}
