// Stand-in for RxFFmpeg's RxFFmpegSubscriber (io.microshow.rxffmpeg, not served by Maven Central).
// The project only passes it as the listener of RxFFmpegInvoke.runCommand/runCommandAsync, so the
// RxJava side of the library's class is left out.
package io.microshow.rxffmpeg;

/**
 * Adds no members of its own, so subclasses must implement every IFFmpegListener callback.
 */
public abstract class RxFFmpegSubscriber implements RxFFmpegInvoke.IFFmpegListener {
}
