/*
 * Stand-in for it.sephiroth.android.library.widget.AdapterView (the base of the horizontal
 * list view library, not served by any registry this build can use): a view group whose rows
 * come from an adapter and that reports a tap on a row to its item click listener.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Calls the item click listener for the row view at this position; false when none is set. */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        // This only plays the click sound, whereas the library, like Android's AdapterView, also
        // sends a clicked accessibility event from the row view.
        playSoundEffect(SoundEffectConstants.CLICK);
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
