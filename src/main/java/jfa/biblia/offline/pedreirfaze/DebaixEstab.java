/*
 * A Preference subclass with no behaviour of its own; its constructors pass straight to androidx
 * Preference so it can be built in code or inflated from XML.
 */
package jfa.biblia.offline.pedreirfaze;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

@SuppressWarnings("WeakerAccess")
public class DebaixEstab extends Preference {

    @SuppressWarnings("unused")
    public DebaixEstab(Context context) {
        super(context);
    }

    public DebaixEstab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unused")
    public DebaixEstab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
