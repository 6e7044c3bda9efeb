package com.weldavel.game321sdk.inf;

/**
 * Told by AccountAdapter after a saved account is deleted: onNull when none is left, onChange
 * otherwise.
 */
public interface AccountDeleteListener {
    /**
     * No saved account is left after the delete.
     */
    void onNull();

    /**
     * At least one saved account remains.
     */
    void onChange();
}
