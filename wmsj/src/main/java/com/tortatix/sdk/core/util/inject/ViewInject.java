package com.tortatix.sdk.core.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the resource ViewInjector binds: on a class its layout (type "layout"), on a field the
 * view with that id (type "id"). The name is looked up with getIdentifier at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface ViewInject {

    String name();

    String type() default "id";
}
