/* Stand-in for the Xiaomi game SDK, which no registry serves: the result codes. */
package com.xiaomi.gamecenter.sdk;

public class MiErrorCode {
    public static final int SUCCESS = 0;
    public static final int LOGIN_FAILED = -102;
    public static final int PAY_CANCEL = -18004;
}
