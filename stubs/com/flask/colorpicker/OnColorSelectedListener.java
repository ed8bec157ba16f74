// Stand-in for the colour picker library's com.flask.colorpicker.OnColorSelectedListener (not served).
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
