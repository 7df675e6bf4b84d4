/*
 * Callback that TabView notifies with the newly selected tab index.
 */
package com.dramevik.note.view;

public interface SlidePositionListener {
    public void slideToPosition(float positionOffset);
    public void slideToIndex(int index);
}
