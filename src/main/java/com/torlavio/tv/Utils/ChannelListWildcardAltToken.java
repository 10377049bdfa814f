package com.torlavio.tv.Utils;

import com.google.gson.reflect.TypeToken;
import com.torlavio.tv.Channel;

import java.util.List;

/**
 * Same wildcard list type as ChannelListWildcardToken, kept as a separate token class.
 */
public final class ChannelListWildcardAltToken extends TypeToken<List<? extends Channel>> {
    // Captures the generic list type for Gson.
}
