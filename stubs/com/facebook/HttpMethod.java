// Stand-in for the Facebook Android SDK 3.x HttpMethod (com.facebook), written from this project's
// caller (InterAppTionSDK); only the members it uses.
package com.facebook;

public enum HttpMethod {
	GET
}
