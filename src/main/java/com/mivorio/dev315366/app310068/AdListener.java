package com.mivorio.dev315366.app310068;

/**
 * Stand-in: the ad network's listener type, which is not rebuilt here; ExtendedAdListener narrows it.
 */
public interface AdListener {
}
