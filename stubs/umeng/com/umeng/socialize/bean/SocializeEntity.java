// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.socialize.bean;

/** Share result details; the stand-in has none to give. */
public class SocializeEntity {
}
