/*
 * A button that, when clicked, asks its navigation listener to jump to the branch named by
 * branchName, then runs the normal button click handling.
 */
package com.renvaro.forms.controls;

import android.support.v4.app.Fragment;

import com.renvaro.forms.navigation.NavigationListener;
import com.renvaro.forms.navigation.RendererAware;

public class BranchButtonControl extends ButtonControl implements RendererAware {
    private String branchName;
    private NavigationListener renderer;

    public BranchButtonControl(Fragment fragment)
    {
        super(fragment);
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    @Override
    protected void onButtonClicked() {
        // Without a renderer the click still reaches the button's listeners but no jump happens;
        // with one, the jump runs before those listeners.
        if (renderer != null) {
            renderer.jumpToBranch(getBranchName());
        }
        super.onButtonClicked();
    }

    @Override
    public void setRenderer(NavigationListener renderer) {
        this.renderer = renderer;
    }
}
