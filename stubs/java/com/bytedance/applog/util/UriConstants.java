// Stand-in for the attribution SDK's (AppLog) UriConstants: only the field the SDK reads.
package com.bytedance.applog.util;

public class UriConstants {
    public static final int DEFAULT = 0;
}
