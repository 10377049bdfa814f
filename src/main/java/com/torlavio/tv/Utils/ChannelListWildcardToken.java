package com.torlavio.tv.Utils;

import com.google.gson.reflect.TypeToken;
import com.torlavio.tv.Channel;

import java.util.List;

/**
 * Type token for a list of Channel subtypes, for Gson.
 */
public final class ChannelListWildcardToken extends TypeToken<List<? extends Channel>> {
    // Captures the generic list type for Gson.
}
