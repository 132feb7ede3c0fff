/*
 * Shows the disclaimer layout inside the shared menu screen with the settings control hidden;
 * clearMemory has nothing to release.
 */
package com.evnevo.macautourism;

import android.os.Bundle;

public class DisclaimerActivity extends _AbstractMenuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.disclaimer);
        super.onCreate(savedInstanceState);
        setSettingVisiable(false);
    }

    @Override
    public void clearMemory() {

    }
}
