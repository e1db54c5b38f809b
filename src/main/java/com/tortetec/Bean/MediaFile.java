package com.tortetec.Bean;

/** A file on the camera. */
public class MediaFile {

    private final String name;

    public MediaFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
