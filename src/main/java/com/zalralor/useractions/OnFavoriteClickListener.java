/*
 * Toggles a per-item favourite flag stored locally, without any network request, and reports the
 * new value to the listener.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

/**
 * Flips the item's favourite state, kept in the preference favortie_<controller>_<guid>.
 */
public class OnFavoriteClickListener implements View.OnClickListener {

    private final String key;
    private final OnUserActionFavorite listener;

    public OnFavoriteClickListener(Activity activity, String guid, String controller, OnUserActionFavorite listener) {
        // For controller music and guid song-1 the key is favortie_music_song-1.
        this.key = Strings.build("favortie", "_", controller, "_", guid);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Negates the stored value, so each click flips it.
        boolean isFavorite = !PreferenceManager.get().getBoolean(key);
        PreferenceManager.get().setBoolean(key, isFavorite);
        listener.onFavoriteSuccess(isFavorite);
    }
}
