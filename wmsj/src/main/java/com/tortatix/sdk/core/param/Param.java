package com.tortatix.sdk.core.param;

/**
 * One config value, made from its name, its text and whether the channel requires it; only the
 * text is kept. The text is converted on reading.
 */
public class Param {
    private final String value;

    public Param(String name, String value, boolean required) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }

    public int getIntValue() {
        return Integer.parseInt(value);
    }

    public float getFloatValue() {
        return Float.parseFloat(value);
    }

    public boolean getBooleanValue() {
        return Boolean.parseBoolean(value);
    }
}
