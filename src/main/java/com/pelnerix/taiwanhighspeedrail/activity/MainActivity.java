/*
 * Subclasses the shared rail main activity without changing any of its behaviour.
 */
package com.pelnerix.taiwanhighspeedrail.activity;

import com.evsafen.rail.activity.JieRailMainActivity;
import com.evsafen.ui.util.JiePassObject;

public class MainActivity extends JieRailMainActivity {
    /**
     * Passes data straight to the parent's view setup and adds nothing.
     */
    protected void initView(JiePassObject data){
        super.initView(data);
    }
}
