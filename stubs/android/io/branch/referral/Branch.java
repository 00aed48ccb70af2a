// Stand-in for Branch (io.branch.referral.Branch): its ShareLinkBuilder opens
// the system share sheet with the message and the link instead of Branch's own dialog, and tells
// its listener. The link is the builder's default URL: there are no Branch servers to make one.
package io.branch.referral;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class Branch {

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }

    public static class ShareLinkBuilder {
        private final Activity activity;
        private String message = "";
        private String subject = "";
        private String defaultUrl = "";
        private BranchLinkShareListener listener;

        /** The link data (Open Graph fields etc.) is for Branch's servers; the sheet does not use it. */
        public ShareLinkBuilder(Activity activity, JSONObject params) {
            this.activity = activity;
        }

        /** The system sheet lists every app, so a preferred option changes nothing. */
        public ShareLinkBuilder addPreferredSharingOption(SharingHelper.SHARE_WITH option) {
            return this;
        }

        public ShareLinkBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ShareLinkBuilder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        /** A link analytics label, unused without Branch's servers. */
        public ShareLinkBuilder addTag(String tag) {
            return this;
        }

        /** A link analytics label, unused without Branch's servers. */
        public ShareLinkBuilder setFeature(String feature) {
            return this;
        }

        /** A link analytics label, unused without Branch's servers. */
        public ShareLinkBuilder setStage(String stage) {
            return this;
        }

        public ShareLinkBuilder setDefaultURL(String url) {
            this.defaultUrl = url;
            return this;
        }

        public ShareLinkBuilder setCallback(BranchLinkShareListener listener) {
            this.listener = listener;
            return this;
        }

        /** Opens the share sheet; the chosen channel is not known to the sheet. */
        public void shareLink() {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
            send.putExtra(Intent.EXTRA_TEXT, message + " " + defaultUrl);
            activity.startActivity(Intent.createChooser(send, subject));
            // The listener hears of a share as soon as the sheet opens, with the default URL and
            // no channel, even if the user backs out. onChannelSelected and
            // onShareLinkDialogDismissed are never called here, where Branch reports the channel
            // picked and the dismissal.
            if (listener != null) {
                listener.onShareLinkDialogLaunched();
                listener.onLinkShareResponse(defaultUrl, null, null);
            }
        }
    }
}
