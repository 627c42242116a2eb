package com.solnevan.carmanager;

public final class Manifest {
    public static final class permission {
        /**
         * Full permission name; its suffix is this app's package name.
         */
        public static final String carmanager="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.solnevan.carmanager";
    }
}
