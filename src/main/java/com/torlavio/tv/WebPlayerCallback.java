/*
 * A no-argument callback that moves its work onto the activity's main handler. Action 0 always
 * posts WebPlayerTask 5; any other action posts WebPlayerTask 4 only when a next channel exists
 * and no switch is under way.
 */
package com.torlavio.tv;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WebPlayerCallback implements Function0<Unit> {
    public final WebPlayerActivity activity;
    public final int action;

    public WebPlayerCallback(WebPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        switch (this.action) {
            case 0:
                activity.mainHandler.post(new WebPlayerTask(activity, 5));
                return Unit.INSTANCE;
            default:
                if (activity.hasChannelList) {
                    List<Channel> channelList = PlayerData.INSTANCE.getChannelList();
                    // With 5 channels, index 3 posts (4 < 5) but index 4 does not (5 < 5 fails).
                    if (!channelList.isEmpty() && activity.channelIndex + 1 < channelList.size() && !activity.isSwitching) {
                        activity.mainHandler.post(new WebPlayerTask(activity, 4));
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
