/*
 * Callback asking the implementer to move to the fragment tagged fragmentTag, passing causeTag
 * along.
 */
package com.ixbeza.nikipoo.interfaces;

public interface ProfileWizardListener {
    public void move(String fragmentTag, String causeTag);
}
