package com.rentalin.app.wight;

/**
 * Receives the result a dialog produces, e.g. the text the user entered.
 */
public interface DialogListener {
    void showDialog(Object object);
}
