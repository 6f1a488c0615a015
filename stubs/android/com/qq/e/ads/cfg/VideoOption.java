/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.cfg;

/** Player options for native video ads; the stand-in has no video, so they change nothing. */
public class VideoOption {
    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
