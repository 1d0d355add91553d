/*
 * Stand-in for the online-audio open SDK's advert. Ads are not rebuilt: none is ever made.
 */
package com.ximalaya.ting.android.opensdk.model.advertis;

public class Advertis {
}
