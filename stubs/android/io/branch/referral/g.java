// Stand-in for Branch's BranchError (shortened to g).
package io.branch.referral;

public class g {
    private final String message;

    public g(String message) {
        this.message = message;
    }

    /** getMessage() */
    public String a() {
        return message;
    }
}
