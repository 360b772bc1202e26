package com.tortatix.sdk.core.param;

/**
 * One config value: its name, its text and whether the channel requires it. The text is converted
 * on reading.
 */
public class Param {
    private final String name;
    private final String value;
    private final boolean required;

    public Param(String name, String value, boolean required) {
        this.name = name;
        this.value = value;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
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
