// Stand-in for the attribution SDK's (AppLog) InitConfig: only the members the SDK calls; keeps
// what it is given.
package com.bytedance.applog;

public class InitConfig {
    public final String aid;
    public final String channel;
    public int uriConfig = Integer.MIN_VALUE;
    public boolean enablePlay;
    public boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public String toString() {
        return "aid=" + aid + " channel=" + channel + " uri=" + uriConfig + " play=" + enablePlay + " autoStart=" + autoStart;
    }
}
