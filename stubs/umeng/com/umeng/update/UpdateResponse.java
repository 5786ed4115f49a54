// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.update;

/** Details of an available update; the stand-in never has one. */
public class UpdateResponse {
}
