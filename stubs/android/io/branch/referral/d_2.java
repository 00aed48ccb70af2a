// Stand-in for Branch (io.branch.referral.Branch, shortened to d_2): its ShareLinkBuilder opens
// the system share sheet with the message and the link instead of Branch's own dialog, and tells
// its listener. The link is the builder's default URL: there are no Branch servers to make one.
package io.branch.referral;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class d_2 {

    /** BranchLinkShareListener */
    public interface c_2 {
        /** onShareLinkDialogLaunched */
        void a();

        /** onShareLinkDialogDismissed */
        void b();

        /** onLinkShareResponse(sharedLink, sharedChannel, error) */
        void a(String sharedLink, String sharedChannel, g error);

        /** onChannelSelected */
        void a(String channelName);
    }

    /** ShareLinkBuilder */
    public static class m {
        private final Activity activity;
        private String message = "";
        private String subject = "";
        private String defaultUrl = "";
        private c_2 listener;

        /** The link data (Open Graph fields etc.) is for Branch's servers; the sheet does not use it. */
        public m(Activity activity, JSONObject params) {
            this.activity = activity;
        }

        /** addPreferredSharingOption: the system sheet lists every app, so it changes nothing. */
        public m a(am.a_2 option) {
            return this;
        }

        /** setMessage */
        public m a(String message) {
            this.message = message;
            return this;
        }

        /** setSubject */
        public m b(String subject) {
            this.subject = subject;
            return this;
        }

        /** addTag: a link analytics label, unused without Branch's servers. */
        public m c(String tag) {
            return this;
        }

        /** setFeature: a link analytics label, unused without Branch's servers. */
        public m d(String feature) {
            return this;
        }

        /** setStage: a link analytics label, unused without Branch's servers. */
        public m e(String stage) {
            return this;
        }

        /** setDefaultURL */
        public m f(String url) {
            this.defaultUrl = url;
            return this;
        }

        /** setCallback */
        public m a(c_2 listener) {
            this.listener = listener;
            return this;
        }

        /** shareLink: opens the share sheet; the chosen channel is not known to the sheet. */
        public void a() {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
            send.putExtra(Intent.EXTRA_TEXT, message + " " + defaultUrl);
            activity.startActivity(Intent.createChooser(send, subject));
            if (listener != null) {
                listener.a();
                listener.a(defaultUrl, null, null);
            }
        }
    }
}
