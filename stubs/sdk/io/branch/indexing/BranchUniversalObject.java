/**
 * Stand-in for the Branch universal object (a piece of shareable content). The share sheet builds
 * the link https://link.example/{canonical id}?~channel=..&~feature=..&~campaign=..&~stage=..
 * &$og_image_url=..&{control parameters}, offers "message body + link" through the system
 * ACTION_SEND chooser and reports the link to the listener. The Branch stand-in's session reads
 * such a link back.
 */
package io.branch.indexing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

/**
 * The link is built locally with no network call, unlike the Branch SDK, which creates the link
 * through the Branch service before sharing.
 */
public class BranchUniversalObject {

    private static final String LINK_BASE = "https://link.example";

    private final ContentMetadata contentMetadata = new ContentMetadata();
    private String canonicalIdentifier;
    private String contentImageUrl;
    private String title;

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String contentImageUrl) {
        this.contentImageUrl = contentImageUrl;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getCanonicalIdentifier() {
        return canonicalIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public ContentMetadata getContentMetadata() {
        return contentMetadata;
    }

    public void showShareSheet(Activity activity, LinkProperties linkProperties, ShareSheetStyle style,
                               Branch.BranchLinkShareListener listener) {
        String link = buildLink(linkProperties);
        if (listener != null) {
            listener.onShareLinkDialogLaunched();
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, style.getMessageTitle())
                .putExtra(Intent.EXTRA_TEXT, style.getMessageBody() + " " + link);
        // onChannelSelected and onShareLinkDialogDismissed are never called in this stub, unlike
        // Branch's own share sheet, which reports the picked app and the dismissal.
        activity.startActivity(Intent.createChooser(send, style.getSharingTitle()));
        if (listener != null) {
            // The system chooser does not tell which app was picked, so no channel is reported.
            listener.onLinkShareResponse(link, null, null);
        }
    }

    private String buildLink(LinkProperties properties) {
        Uri.Builder link = Uri.parse(LINK_BASE).buildUpon();
        if (canonicalIdentifier != null) {
            link.appendEncodedPath(canonicalIdentifier);
        }
        appendIfSet(link, "~channel", properties.getChannel());
        appendIfSet(link, "~feature", properties.getFeature());
        appendIfSet(link, "~campaign", properties.getCampaign());
        appendIfSet(link, "~stage", properties.getStage());
        appendIfSet(link, "$og_title", title);
        appendIfSet(link, "$og_image_url", contentImageUrl);
        for (Map.Entry<String, String> param : properties.getControlParams().entrySet()) {
            appendIfSet(link, param.getKey(), param.getValue());
        }
        return link.build().toString();
    }

    private static void appendIfSet(Uri.Builder link, String key, String value) {
        if (value != null) {
            link.appendQueryParameter(key, value);
        }
    }
}
