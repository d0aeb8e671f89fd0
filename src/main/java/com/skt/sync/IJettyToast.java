/*
 * Static helpers that take a context and either a text resource id or a string; showServiceToast
 * forwards to the private showToast with Toast.LENGTH_LONG as the length.
 */
package com.skt.sync;

import android.content.Context;
import android.widget.Toast;

//================================================
// Toast
//================================================
public class IJettyToast
{

    public static void showQuickToast (Context context, int textId)
    {
    }

    public static void showServiceToast(Context context, int textId)
    {
        showToast(context, textId, Toast.LENGTH_LONG);
    }

    private static void showToast(Context context, int textId, int length)
    {
    }

    public static void showToast(Context context, String s)
    {
    }

}
