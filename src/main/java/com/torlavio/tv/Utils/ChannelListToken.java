package com.torlavio.tv.Utils;

import com.google.gson.reflect.TypeToken;
import com.torlavio.tv.Channel;

import java.util.List;

/**
 * Type token so Gson can deserialize into List of Channel despite erasure.
 */
public final class ChannelListToken extends TypeToken<List<Channel>> {
    // Captures the generic list type for Gson.
}
