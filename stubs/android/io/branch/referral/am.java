// Stand-in for Branch's SharingHelper (io.branch.referral.SharingHelper, shortened to am).
package io.branch.referral;

public class am {
    /** SHARE_WITH: the channels Branch's share dialog can list first. */
    public enum a_2 {
        FACEBOOK, EMAIL, MESSAGE, TWITTER
    }
}
