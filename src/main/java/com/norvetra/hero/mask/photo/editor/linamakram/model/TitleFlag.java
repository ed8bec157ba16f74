/*
 * Pairs a title with an active flag, both publicly writable after construction.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.model;

public class TitleFlag {
    public String title;
    public boolean active;

    public TitleFlag(String title, boolean active) {
        this.title = title;
        this.active = active;
    }
}
