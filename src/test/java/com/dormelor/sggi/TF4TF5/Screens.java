package com.dormelor.sggi.TF4TF5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helpers that read the screens as a user sees them. */
public final class Screens {
    private Screens() {
    }

    /** The text of the Snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static TextView find(View view, int id) {
        if (view.getId() == id && view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
