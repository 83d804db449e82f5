/*
 * Receives which of appReview's three dialog buttons the player pressed.
 */
package com.velvibex.overseas.micasdk.ui.appreview;

/**
 * What the player chose in the app-review dialog.
 */
public interface IOnAppReviewChoice {
    void onToGoogleReviewApi();

    void onChoiceCustomServer();

    void onClose();
}
