/*
 * Checks ViewInjector under Robolectric: inflateView reads the class's layout annotation, inflates
 * that layout and fills each annotated field with the view whose id has that name, leaving a field
 * null when no view has its name. injectViews binds fields onto an existing root and throws a
 * RuntimeException with "message map error!" when the found view doesn't fit the field's type.
 */
package com.tortatix.sdk.core.util.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core ViewInjector inflates the class's layout and binds @ViewInject fields by name. */
@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {

    @ViewInject(name = "lib_message_dialog", type = "layout")
    static class Dialog {
        @ViewInject(name = "message")
        TextView message;
        @ViewInject(name = "confirm")
        View confirm;
        @ViewInject(name = "no_such_view")
        View missing;
    }

    /**
     * No layout annotation, so it is only used with injectViews on a root that is already
     * inflated.
     */
    static class WrongType {
        @ViewInject(name = "message")
        ImageView message;
    }

    @Test
    public void bindsFieldsByNameAndRefusesAViewOfAnotherType() {
        Dialog dialog = new Dialog();
        View root = ViewInjector.inflateView(dialog, RuntimeEnvironment.getApplication(), null);
        int messageId = root.getResources().getIdentifier("message", "id", root.getContext().getPackageName());
        assertSame(root.findViewById(messageId), dialog.message);
        // Checks that the confirm field holds the view whose id entry name is "confirm".
        assertEquals("confirm", root.getResources().getResourceEntryName(dialog.confirm.getId()));
        assertNull(dialog.missing);

        try {
            ViewInjector.injectViews(new WrongType(), root);
            fail("a TextView was bound to an ImageView field");
        } catch (RuntimeException e) {
            assertEquals("message map error!", e.getMessage());
        }
    }
}
