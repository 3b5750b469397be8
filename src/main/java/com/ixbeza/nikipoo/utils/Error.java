/*
 * Chooses the message to show after a failure: a non-empty message from the caller wins, otherwise
 * one is derived from the device's connection state.
 */
package com.ixbeza.nikipoo.utils;

import android.content.Context;

import com.ixbeza.nikipoo.R;

public class Error {

    /**
     * Checks in this order: a null context gives an empty string; then a non-empty errMsg is
     * returned; then offline gives the network-connection resource; online with a VPN reported by
     * Utils.vpnEnabled gives the hard-coded literal; anything else gives the generic retry
     * resource.
     */
    public static String getText(Context context, String errMsg) {
        if (context == null)
            return "";
        if (errMsg != null && !errMsg.isEmpty()){
            return errMsg;
        }
        String error = "";
        if (!Utils.isOnline(context)) {
            error = context.getString(R.string.checkyoutnetworkconnection);
        } else {
            if(Utils.vpnEnabled()){
                error = "\u062f\u0631 \u0635\u0648\u0631\u062a \u0641\u0639\u0627\u0644 \u0628\u0648\u062f\u0646 \u0648\u06cc \u067e\u06cc \u0627\u0646\u060c \u0622\u0646 \u0631\u0627 \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f";
            }else {
                error = context.getString(R.string.erroroccuredtryagain);
            }
        }
        return error;
    }
}
