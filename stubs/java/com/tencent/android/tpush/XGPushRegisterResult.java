/* Stand-in for the Tencent push SDK (TPNS/XG, not served): the result of a registration (the app uses it as a parameter type only). */
package com.tencent.android.tpush;

public class XGPushRegisterResult {}
