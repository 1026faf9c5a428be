/* Stand-in for the Xiaomi game SDK, which no registry serves: a listener. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
