/* Stand-in for the Baidu feed ad SDK that the maker repackaged and obfuscated as cn.branonex.ce, which no registry serves: called members only, under the obfuscated names the app calls (its surface as the app sees it); it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package cn.branonex.ce;

/**
 * Request parameters. O000000o() gives a builder; on it O000000o(int) sets the policy for
 * confirming app downloads and O000000o() builds.
 */
public final class O00000o0 {
    final int downloadAppConfirmPolicy;

    private O00000o0(int downloadAppConfirmPolicy) {
        this.downloadAppConfirmPolicy = downloadAppConfirmPolicy;
    }

    public static O000000o O000000o() {
        return new O000000o();
    }

    public static final class O000000o {
        private int downloadAppConfirmPolicy;

        private O000000o() {
        }

        public O000000o O000000o(int policy) {
            this.downloadAppConfirmPolicy = policy;
            return this;
        }

        public O00000o0 O000000o() {
            return new O00000o0(downloadAppConfirmPolicy);
        }
    }
}
