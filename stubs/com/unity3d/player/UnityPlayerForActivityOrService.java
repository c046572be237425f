package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the part of Unity's player that holds its synchronization timeouts: each keeps the
 * value it is given and logs it under tag "Unity". No engine waits on them here.
 */
public class UnityPlayerForActivityOrService {

    public enum SynchronizationTimeout {
        Pause,
        SurfaceDetach,
        Destroy;

        private int timeout;

        public void setTimeout(int timeout) {
            this.timeout = timeout;
            Log.i("Unity", "SynchronizationTimeout." + name() + " = " + this.timeout);
        }
    }
}
