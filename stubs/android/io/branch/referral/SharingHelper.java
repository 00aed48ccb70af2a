// Stand-in for Branch's SharingHelper (io.branch.referral.SharingHelper).
package io.branch.referral;

public class SharingHelper {
    /** The channels Branch's share dialog can list first. */
    public enum SHARE_WITH {
        FACEBOOK, EMAIL, MESSAGE, TWITTER
    }
}
