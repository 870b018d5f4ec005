/*
 * Holds the app's custom permission name as a string constant.
 */
package com.telvimex.cbgr;

public final class Manifest {
    public static final class permission {
        public static final String cbgr="getui.permission.GetuiService.com.cbtx.cbgr";
    }
}
