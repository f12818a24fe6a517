// Stand-in for libVLC's engine: the native media engine cannot run on the JVM. It takes the
// options and does nothing with them; Media and MediaPlayer beside it do the stand-in's work.
package org.videolan.libvlc;

import java.util.List;

public class LibVLC {

    public LibVLC(List<String> options) {
    }

    public void release() {
    }
}
