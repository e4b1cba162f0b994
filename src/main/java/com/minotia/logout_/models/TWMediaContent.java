/*
 * Base for models that carry a hashtag, names and downloadable media.
 */
package com.minotia.logout_.models;

public abstract class TWMediaContent extends TWObject {
	public String hashTag;
	public String name;
	public String subName;

	public abstract void downloadMediaContents();
}
