/*
 * Plain holder of public configuration fields: a JSON update delay, background, initial-layer and
 * ad files, module lists, social links and decoder settings.
 */
package com.minotia.logout_.audio;

import android.util.SparseArray;

import com.minotia.logout_.models.TWFile;
import com.minotia.logout_.models.TWModule;

import java.util.ArrayList;

public class ApplicationConfig {
    public Integer updateJSONDelay;
    public TWFile backgroundFile;
    public TWFile initialLayerFile;
    public TWFile adFile;
    public ArrayList<TWModule> modulesArray;
    public ArrayList<TWModule> abstractModulesArray;
    public String twitterURL;
    public String facebookURL;

    /**
     * Modules keyed by an int; SparseArray maps int keys without boxing them.
     */
    public SparseArray<TWModule> containerModulesArray;

    public DecoderConfig decoderConfig;
}
