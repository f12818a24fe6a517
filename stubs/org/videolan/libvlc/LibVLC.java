// Stand-in for libVLC's engine: the native media engine cannot run on the JVM. It only keeps the
// options it is given; Media and MediaPlayer beside it do the stand-in's work.
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {

    final List<String> options;

    public LibVLC(List<String> options) {
        this.options = new ArrayList<>(options);
    }

    public void release() {
    }
}
