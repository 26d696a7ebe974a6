/*
 * Contract for elements that take activity results and report their element id.
 */
package com.renvaro.forms.controls;

import android.content.Intent;

public interface ActivityResultElement {

    void onActivityResult(int requestCode, int resultCode, Intent data);
    String getElementId();
}
