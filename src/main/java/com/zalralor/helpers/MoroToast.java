/*
 * Keeps the latest toast for each caller-chosen id in a map. makeText cancels that id's previous
 * toast before showing the new one, so toasts under one id don't queue up. Toasts are made on the
 * application context.
 */
package com.zalralor.helpers;

import android.util.SparseArray;
import android.widget.Toast;

/**
 * Toasts by id: a toast shown again under the id of one still on screen replaces it.
 */
public class MoroToast {

    private static final SparseArray<Toast> shown = new SparseArray<>();

    public static Toast makeText(int resId, int duration, int id) {
        Toast previous = shown.get(id);
        if (previous != null) {
            previous.cancel();
        }
        Toast toast = Toast.makeText(App.get(), resId, duration);
        shown.put(id, toast);
        toast.show();
        return toast;
    }
}
