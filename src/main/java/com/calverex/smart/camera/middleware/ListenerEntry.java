package com.calverex.smart.camera.middleware;

/**
 * One waiting caller of a shared connect or preview. It is answered once: the first result it gets
 * takes it off its camera's list (a connect waiter can't see a preview result first, nor a preview
 * waiter a connect result, since preview needs the connection).
 */
public final class ListenerEntry implements ConnectionListener {
    public final int cameraHash;
    public final Object owner;
    public final ConnectionListener listener;

    public ListenerEntry(int cameraHash, Object owner, ConnectionListener listener) {
        this.cameraHash = cameraHash;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onConnectResult(String devId, boolean success, int errorCode) {
        // Removal is by identity, since equals isn't overridden. The entry is removed before the
        // listener runs, so a listener that registers again from its callback keeps its new entry.
        CameraListenerRegistry.getInstance().getListenerList(cameraHash).remove(this);
        listener.onConnectResult(devId, success, errorCode);
    }

    @Override
    public void onPreviewResult(boolean success, int errorCode) {
        CameraListenerRegistry.getInstance().getListenerList(cameraHash).remove(this);
        listener.onPreviewResult(success, errorCode);
    }
}
