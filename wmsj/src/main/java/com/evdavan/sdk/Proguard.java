package com.evdavan.sdk;

/**
 * Marker for classes whose names must survive obfuscation (the public SDK surface).
 */
public interface Proguard {
}
