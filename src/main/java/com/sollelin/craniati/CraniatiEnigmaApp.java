package com.sollelin.craniati;

import com.github.droidfu.DroidFuApplication;

/**
 * Application class, used to store inside state of the app
 */
public class CraniatiEnigmaApp extends DroidFuApplication {

    /**
     * Starts false each time the application object is created.
     */
    public boolean inside = false;

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }
}
