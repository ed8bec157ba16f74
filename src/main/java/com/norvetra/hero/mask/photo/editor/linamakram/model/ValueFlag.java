/*
 * Pairs a value with an enabled flag, both publicly writable after construction.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.model;

public class ValueFlag {
    public String value;
    public boolean enabled;

    public ValueFlag(String value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }
}
