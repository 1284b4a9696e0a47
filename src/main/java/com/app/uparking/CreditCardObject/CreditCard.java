/*
 * Plain holder of one saved card's fields, with a default flag and a display title.
 */
package com.app.uparking.CreditCardObject;

public class CreditCard {
    public boolean IsDefault;
    public String Title;
    public String CreditCardUserName;
    public String CreditCardNumber;
    public String VerifyCode;
    public String ValidDate;
}
