/*
 * Callback given the item's new favourite state after a toggle.
 */
package com.zalralor.useractions;

public interface OnUserActionFavorite {
    void onFavoriteSuccess(boolean isFavorite);
}
