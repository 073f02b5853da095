// Stand-in for the Sobot customer-service chat SDK (com.sobot.chat, not served by any registry). The
// service cannot be had here and no chat with it is ever opened, so leaving it has nothing to close.
package com.sobot.chat;

import android.content.Context;

public class SobotApi {
    public static void exitSobotChat(Context context) {
    }
}
