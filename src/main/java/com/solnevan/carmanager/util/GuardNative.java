/*
 * Exposes two native methods from the Guard library, loaded at class initialization.
 */
package com.solnevan.carmanager.util;

public class GuardNative {
    public native void Init(String path);
    public native void GuardService(String cmd);


    static {
        System.loadLibrary("Guard");
    }

}
