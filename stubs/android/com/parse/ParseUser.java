// Stand-in for Parse's ParseUser (Parse SDK): logOut() logs the current user out. Nothing here signs
// a Parse user in, so there is no session to drop.
package com.parse;

public class ParseUser {
    public static void logOut() {
    }
}
