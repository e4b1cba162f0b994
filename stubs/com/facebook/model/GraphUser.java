// Stand-in for the Facebook Android SDK 3.x GraphUser (com.facebook.model), written from this
// project's caller (InterAppTionSDK, a field of this type); only what it uses.
package com.facebook.model;

/** A Facebook user as the Graph API returns it. */
public interface GraphUser extends GraphObject {
}
