/*
 * Holds a label and a selected flag, false until set directly.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.model;

public class DefaultFlag {
    public String label;
    public boolean selected = false;
}
