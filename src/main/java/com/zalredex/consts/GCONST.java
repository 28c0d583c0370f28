/*
 * Holds a public, non-final static pool-name string that any code can read or reassign.
 */
package com.zalredex.consts;

public class GCONST {
    public static String SYS_LOCAL_POOLNAME = "$ECOLOGY_SYS_LOCAL_POOLNAME";
}
