package com.torlavio.tv;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callbacks that post their work to the main thread.
 */
public final class WebPlayerCallback implements Function0<Unit> {
    public final WebPlayerActivity activity;
    public final int action;

    public WebPlayerCallback(WebPlayerActivity webPlayerActivity, int i) {
        this.action = i;
        this.activity = webPlayerActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        WebPlayerActivity webPlayerActivity = this.activity;
        switch (this.action) {
            case 0:
                webPlayerActivity.mainHandler.post(new WebPlayerTask(webPlayerActivity, 5));
                return Unit.INSTANCE;
            default:
                if (webPlayerActivity.hasChannelList) {
                    List<Channel> channelList = PlayerData.INSTANCE.getChannelList();
                    // Only advances when there is a next channel and no switch is already running;
                    // the last channel is a no-op.
                    if (!channelList.isEmpty() && webPlayerActivity.channelIndex + 1 < channelList.size() && !webPlayerActivity.isSwitching) {
                        webPlayerActivity.mainHandler.post(new WebPlayerTask(webPlayerActivity, 4));
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
