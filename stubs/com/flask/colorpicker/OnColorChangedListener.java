// Stand-in for the colour picker library's com.flask.colorpicker.OnColorChangedListener (not served).
package com.flask.colorpicker;

public interface OnColorChangedListener {

    void onColorChanged(int selectedColor);
}
