package com.mivorio.dev315366.app310068;

/**
 * Stand-in: the ad network's targeting parameters, which are not rebuilt here; AdProvider.showBanner
 * takes them.
 */
public class SearchParams {
}
