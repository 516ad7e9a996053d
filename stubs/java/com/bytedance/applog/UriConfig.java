// Stand-in for the attribution SDK's (AppLog) UriConfig: the SDK only checks that this class is
// present (TouTiaoNewInternalAPI.isAvailable).
package com.bytedance.applog;

public class UriConfig {
}
