package com.torlavio.tv

/**
 * The playlist the players move through: every screen that starts a player stores it here first,
 * and the intent's "position" is an index into it.
 */
object PlayerData {
    /**
     * Replaced whole by setChannels. Java code reads it as a static field.
     */
    @JvmField
    var channels: List<Channel> = emptyList()

    fun setChannels(channels: List<Channel>) {
        this.channels = channels
    }

    fun getChannelList(): List<Channel> = channels
}
