package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.model;

/**
 * One saved picture: its file path and modification time.
 */
public class PhotoItem {
    public String path;
    public long lastModified;
}
