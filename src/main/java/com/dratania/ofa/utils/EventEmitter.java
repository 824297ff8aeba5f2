/*
 * Keeps named events and the listeners registered for each, and delivers an event with an optional
 * Intent payload to those listeners. Registration and removal change one shared map. Delivery
 * stops at the first listener that returns true, and the once variants also clear that event's
 * listeners afterwards.
 */
package com.dratania.ofa.utils;

import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EventEmitter {
    /**
     * Maps each event name to its set of listeners; a set stays in the map once created, even when
     * it becomes empty.
     */
    private Map<String, Set<OnEventListener>> mListenerMap = new HashMap<String, Set<OnEventListener>>();

    /**
     * 添加事件监听器
     *
     * @param event
     * @param listener
     */
    public void on(String event, OnEventListener listener) {
        if (TextUtils.isEmpty(event)) {
            throw new IllegalArgumentException("event can not be null or empty!");
        }

        // A null listener is silently ignored; adding the same listener twice keeps only one
        // entry, so it is called once per emit.
        if (listener != null) {
            Set<OnEventListener> listenerSet = mListenerMap.get(event);
            if (listenerSet == null) {
                listenerSet = new HashSet<OnEventListener>();
                mListenerMap.put(event, listenerSet);
            }

            listenerSet.add(listener);
        }
    }

    /**
     * 移除事件监听器
     *
     * @param event
     * @param listener
     */
    public void removeListener(String event, OnEventListener listener) {
        if (!TextUtils.isEmpty(event) && listener != null) {
            Set<OnEventListener> listenerSet = mListenerMap.get(event);
            if (listenerSet != null) {
                listenerSet.remove(listener);
            }
        }
    }

    /**
     * 移除某个事件的所有监听器
     *
     * @param event
     */
    public void removeAllListeners(String event) {
        if (!TextUtils.isEmpty(event)) {
            Set<OnEventListener> listenerSet = mListenerMap.get(event);
            if (listenerSet != null) {
                // Clearing rather than removing the key leaves an empty set that a later on() call
                // reuses.
                listenerSet.clear();
            }
        }
    }

    /**
     * 移除所有事件的监听器
     */
    public void removeAllListeners() {
        mListenerMap.clear();
    }

    /**
     * 触发事件
     *
     * @param event
     */
    public void emit(String event) {
        emit(event, null);
    }

    /**
     * 触发事件
     *
     * @param event
     * @param data
     */
    public void emit(String event, Intent data) {
        fire(event, data, false);
    }

    /**
     * 触发事件, 并移除所有监听器
     *
     * @param event
     */
    public void once(String event) {
        once(event, null);
    }

    /**
     * 触发事件, 并移除所有监听器
     *
     * @param event
     * @param data
     */
    public void once(String event, Intent data) {
        fire(event, data, true);
    }

    /**
     * Shared by emit and once; an empty or null event name throws, while an event with no
     * registered set does nothing.
     */
    private void fire(String event, Intent data, boolean once) {
        if (TextUtils.isEmpty(event)) {
            throw new IllegalArgumentException("event can not be null or empty!");
        }

        Set<OnEventListener> listenerSet = mListenerMap.get(event);
        if (listenerSet != null) {
            // Listeners are visited in the HashSet's iteration order, which need not match the
            // order they were added.
            for (OnEventListener lis : listenerSet) {
                // 某个监听器处理完毕, 则不再向下传递
                if (lis.onEvent(event, data)) {
                    break;
                }
            }

            // Listeners are cleared even if one of them stopped delivery early, so listeners that
            // were never called are removed too.
            if (once) {
                removeAllListeners(event);
            }
        }
    }

    public interface OnEventListener {
        /**
         * 响应事件, 并可对事件进行拦截, 阻止事件继续传递给其他监听器
         * 事件依次传递给各监听器, 直至某个监听器返回true或已经到最后一个
         *
         * @param event
         * @param data
         * @return
         */
        boolean onEvent(String event, Intent data);
    }
}
