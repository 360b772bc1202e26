package com.evdavan.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ViewInjector.inject sets to the view found by resource name and type
 * (e.g. name "lib_account", type "id"), looked up in the app package.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResourceBinding {

    /** Resource name, e.g. "lib_account". */
    String name();

    /** Resource type, e.g. "id". */
    String type();
}
