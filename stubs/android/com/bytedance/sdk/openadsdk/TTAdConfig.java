/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.bytedance.sdk.openadsdk;

/** The app's id and name as the SDK is set up with them. */
public final class TTAdConfig {
    final String appId;
    final String appName;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
    }

    public static class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /** The stand-in logs nothing either way. */
        public Builder debug(boolean debug) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
