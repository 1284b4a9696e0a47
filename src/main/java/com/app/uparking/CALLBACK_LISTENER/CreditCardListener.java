/*
 * Card callback for a list position: success carries two button flags, failure carries only the
 * position.
 */
package com.app.uparking.CALLBACK_LISTENER;

public interface CreditCardListener {
    void onCompeletd(int position, boolean showExtensionBtn, boolean cardbtnIsTrue);

    void onFail(int position);
}
