package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the part of Unity's player that holds its synchronization timeouts: each logs the
 * value it is given under tag "Unity". No engine waits on them here.
 */
public class UnityPlayerForActivityOrService {

    public enum SynchronizationTimeout {
        Pause,
        SurfaceDetach,
        Destroy;

        public void setTimeout(int timeout) {
            Log.i("Unity", "SynchronizationTimeout." + name() + " = " + timeout);
        }
    }
}
