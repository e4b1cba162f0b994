package com.minotia.logout_.models;

import java.util.ArrayList;

/** The Class TWCampaign, represents the campaign clean model with attributes
 * and relationship with another object */
public class TWCampaign extends TWMediaContent {

    /** The base id . */
    public int baseId;
    /** The back image id. */
    public int backImageId;
    /** The base file. */
    public TWFile baseFile;
    /** The back image file . */
    public TWFile backImageFile;
    /** The content id. */
    public long contentID;
    /** if is active or not . */
    public boolean isActive;
    /** The events to the campaign . */
    public ArrayList<TWEvent> events;

    /**
     * Instantiates a new TWCampaign.
     *
     * @param _id
     *            the id
     * @param name
     *            the name
     * @param contentID
     *            the content id
     * @param isActive
     *            the is active
     * @param hashTag
     *            the hash tag
     * @param base
     *            the base
     * @param backImage
     *            the back image
     */

    public TWCampaign(int _id, String name, long contentID, boolean isActive,
                      String hashTag, int base, int backImage) {
        // Only the file ids are stored here. baseFile and backImageFile stay null until their
        // setters run.
        this._id = _id;
        this.name = name;
        this.contentID = contentID;
        this.isActive = isActive;
        this.hashTag = hashTag;
        this.baseId = base;
        this.backImageId = backImage;

    }

    /**
     * Sets the base file
     *
     * @param baseFile
     *            the new base file
     */
    public void setBaseFile(TWFile baseFile) {
        this.baseFile = baseFile;
    }

    /**
     * Sets BackImage File
     *
     * @param backImageFile
     *            the new back image file
     */
    public void setBackImageFile(TWFile backImageFile) {
        this.backImageFile = backImageFile;
    }

    /**
     * Sets the events from the campaign
     *
     * @param events
     *            the new events
     */
    public void setEvents(ArrayList<TWEvent> events) {
        this.events = events;
    }

    /**
     * Gets the files of the campaign that are set.
     *
     * @return the back image and base files
     */
    public ArrayList<TWFile> mediaContents() {
        // Builds a new list on every call: the back image first, then the base file. It is empty
        // when neither file is set.
        ArrayList<TWFile> mediaContents = new ArrayList<TWFile>();
        if (backImageFile != null) {
            mediaContents.add(backImageFile);
        }
        if (baseFile != null) {
            mediaContents.add(baseFile);
        }
        return mediaContents;
    }

    @Override
    public void downloadMediaContents() {
        // Only attached files are downloaded, so a campaign whose files were never set downloads
        // nothing.
        for (TWFile mediaContent : mediaContents()) {
            mediaContent.downloadFile();
        }
    }

    @Override
    public String getTable() {
        // Unlike TWCategory and TWEvent, this class defines no table name or SQL for campaigns.
        return "";
    }

}
