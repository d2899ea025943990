// Stand-in for RxFFmpeg's RxFFmpegCommandList (io.microshow.rxffmpeg, not served by Maven Central):
// an argument list that starts with "ffmpeg -y", as the library's own does. Only the members the
// project calls.
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {

    public RxFFmpegCommandList() {
        super();
        add("ffmpeg");
        add("-y");
    }

    public RxFFmpegCommandList append(String s) {
        add(s);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
