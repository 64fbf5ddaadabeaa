/*
 * Stand-in for androidx.viewbinding.ViewBindings (the view binding runtime, not among the
 * served packages): finds a bound view by id under the binding's root.
 */
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public class ViewBindings {

    private ViewBindings() {
    }

    /** The view with this id among root's descendants (root itself not counted), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
