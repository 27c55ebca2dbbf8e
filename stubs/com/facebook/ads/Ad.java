/*
 * Stand-in for the Facebook Audience Network SDK, which no package registry serves. It is an ad
 * service, so it is not rebuilt: it holds only what this app calls, and no ad ever loads.
 */
package com.facebook.ads;

public interface Ad {
}
