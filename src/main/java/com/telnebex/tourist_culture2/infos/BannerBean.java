package com.telnebex.tourist_culture2.infos;

/**
 * An entry of the home data's second banner: a photo and a link, like an ad.
 */
public class BannerBean extends AdsBean {
}
