package com.app.uparking.CALLBACK_LISTENER;

/**
 * Cart line callback: a position's new quantity and price, or removal of the line at that
 * position.
 */
public interface QuantityChangeListener {
    void onQuantityChange(int position, int quantity, int price);

    void onRemoveItem(int position);
}
