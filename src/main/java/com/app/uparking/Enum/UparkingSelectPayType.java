/*
 * Payment methods with the int codes that MainActivity.NavigateToAllPay stores as PayType, sends
 * as pay_type and branches on.
 */
package com.app.uparking.Enum;

public enum UparkingSelectPayType {
    DIRECT_PAY_ACTION(1),
    LINE_PAY_ACTION(2),
    GAMA_PAY_ACTION(3),
    PI_WALLET_ACTION(4),
    PLUS_PAY_ACTION(5);

    private final int value;

    UparkingSelectPayType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
