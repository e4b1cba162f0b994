package com.minotia.logout_.client;

/**
 * Only the type of an unused field of ModulesActivity; the home's pages use CarouselAdapter.
 */
public class ViewPagerAdapter {
}
