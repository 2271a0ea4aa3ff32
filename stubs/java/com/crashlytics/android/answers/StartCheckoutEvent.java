// Stand-in for Fabric Answers (com.crashlytics.android.answers.StartCheckoutEvent): the analytics event of a
// checkout that starts.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {

    public StartCheckoutEvent() {
        super("StartCheckout");
    }

    /**
     * Answers stores the total in micros and the currency as its code; this stub keeps the
     * objects.
     */
    public StartCheckoutEvent putTotalPrice(BigDecimal totalPrice) {
        return put("totalPrice", totalPrice);
    }

    public StartCheckoutEvent putCurrency(Currency currency) {
        return put("currency", currency);
    }

    public StartCheckoutEvent putItemCount(int itemCount) {
        return put("itemCount", itemCount);
    }
}
