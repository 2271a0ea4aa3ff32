package com.elvatec.chatfind.helpers.payments;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.elvatec.chatfind.events.payments.CreditCardMessageEvents;

import org.greenrobot.eventbus.EventBus;

public class WebAppInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c) {
        this.mContext = c;
    }

    /** Post the credit card response from the web page as an event */
    @JavascriptInterface
    public void Response(String response) {
        EventBus.getDefault().post(new CreditCardMessageEvents(response));
    }
}
