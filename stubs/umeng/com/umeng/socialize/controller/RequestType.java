// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
