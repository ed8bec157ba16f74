/*
 * Pairs a name with a visibility flag, both publicly writable after construction.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.model;

public class NameFlag {
    public String name;
    public boolean visible;

    public NameFlag(String name, boolean visible) {
        this.name = name;
        this.visible = visible;
    }
}
