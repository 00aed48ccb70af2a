// Stand-in for Parse's ParseUser (Parse SDK): S() logs the current user out. Nothing here signs
// a Parse user in, so there is no session to drop.
package com.parse;

public class dn {
    public static void S() {
    }
}
