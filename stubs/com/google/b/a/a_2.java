// Stand-in for the popup window helper (outside code that no registry serves).
package com.google.b.a;

import android.widget.PopupWindow;

public class a_2 {
    /** Sets the popup's window layout type. */
    public static void a(PopupWindow popup, int layoutType) {
        popup.setWindowLayoutType(layoutType);
    }
}
