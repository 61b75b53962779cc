/*
 * Carries target classes, a message type and a string map. All three are set once in the
 * constructor and read through getters.
 */
package com.alvatix.youli.utils;

import java.util.Map;

/** EventBus 事件：发给指定界面的刷新、结束、返回 */
public class PostActivityMessage {

    private final Class<?>[] classTypeArray;
    private final int type;
    private final Map<String, String> value;

    public PostActivityMessage(Class<?>[] classTypeArray, int type, Map<String, String> value) {
        // The array and map are stored as given, not copied, so later changes by the sender are
        // visible to receivers.
        this.classTypeArray = classTypeArray;
        this.type = type;
        this.value = value;
    }

    public Class<?>[] getClassTypeArray() {
        return classTypeArray;
    }

    public int getType() {
        return type;
    }

    public Map<String, String> getValue() {
        return value;
    }
}
