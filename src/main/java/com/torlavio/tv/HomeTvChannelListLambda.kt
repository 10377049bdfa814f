/*
 * Function object that takes a channel and its list and forwards both to
 * HomeTvFragment.playChannel; every kind value takes that same path.
 */
package com.torlavio.tv

class HomeTvChannelListLambda(
    private val fragment: HomeTvFragment,
    private val kind: Int
) : (Channel, List<Channel>) -> Unit {
    override fun invoke(channel: Channel, channels: List<Channel>) {
        when (kind) {
            0 -> fragment.playChannel(channel, channels)
            else -> fragment.playChannel(channel, channels)
        }
    }
}
