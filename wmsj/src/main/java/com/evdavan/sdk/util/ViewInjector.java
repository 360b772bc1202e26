package com.evdavan.sdk.util;

import android.content.Context;
import android.view.View;

import com.evdavan.sdk.annotation.ResourceBinding;

import java.lang.reflect.Field;

/**
 * Sets the fields marked with ResourceBinding to the views of a layout. The id is looked up by
 * name and type with getIdentifier in the app package. Fields of superclasses are bound too (e.g.
 * those of an abstract base screen).
 */
public final class ViewInjector {

    private ViewInjector() {
    }

    /**
     * Binds every ResourceBinding field of target to root.findViewById(id). An unknown name sets
     * the field to null; a view that does not fit the field's type throws.
     */
    public static void inject(Object target, View root) {
        Context context = root.getContext();
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                ResourceBinding binding = field.getAnnotation(ResourceBinding.class);
                if (binding == null) {
                    continue;
                }
                int resId = context.getResources().getIdentifier(binding.name(), binding.type(),
                        context.getPackageName());
                try {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(resId));
                } catch (Exception e) {
                    throw new RuntimeException("cannot bind " + binding.type() + "/" + binding.name()
                            + " to " + clazz.getName() + "." + field.getName(), e);
                }
            }
        }
    }
}
