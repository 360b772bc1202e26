/*
 * Inflates a layout and fills an object's view fields through reflection, with ViewInject
 * annotations naming the resources. inflateView takes the layout from the annotation on the
 * object's class, then passes the new view to injectViews, which sets each annotated field.
 */
package com.tortatix.sdk.core.util.inject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class ViewInjector {

    /**
     * The object's class must carry ViewInject; parent only supplies layout params, since the view
     * is not attached to it.
     */
    public static View inflateView(Object inject, Context context, ViewGroup parent) {
        ViewInject viewInject = inject.getClass().getAnnotation(ViewInject.class);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutResId = context.getResources().getIdentifier(viewInject.name(), viewInject.type(),
                context.getPackageName());
        View view = layoutInflater.inflate(layoutResId, parent, false);

        injectViews(inject, view);
        return view;
    }

    public static void injectViews(Object inject, View view) {
        Class<?> claz = inject.getClass();
        Context context = view.getContext();

        // getDeclaredFields covers only fields of this exact class, so annotated superclass fields
        // stay unset.
        for (Field field : claz.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject != null) {
                try {
                    // get resource id
                    String name = viewInject.name();
                    String type = viewInject.type();
                    int resId = context.getResources().getIdentifier(name, type,
                            context.getPackageName());

                    // set field value
                    field.setAccessible(true);
                    field.set(inject, view.findViewById(resId));
                } catch (Exception e) {
                    // Any failure, such as a field type that cannot hold the found view, is
                    // rethrown unchecked with only the resource name.
                    throw new RuntimeException(viewInject.name() + " map error!");
                }
            }
        }
    }
}
