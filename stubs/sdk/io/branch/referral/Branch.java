/**
 * Stand-in for the Branch SDK: there is no Branch server, so a session reads the link data from
 * the query parameters of the opening intent's data URI (or the URI given by withData). Keys
 * starting with "~" (~channel, ~feature, ~campaign, ~stage) fill the link properties; all other
 * keys become the content's custom metadata and the link's control parameters; the URI path is the
 * canonical identifier and "$og_title" the title. A URI without query parameters is no link: the
 * universal callback gets a null object, null properties and no error. The last attributed touch
 * is the data of the last link that a session was opened with, all its query parameters under
 * "last_attributed_touch_data"/"data"; before any link it is empty data. Callbacks come on the main
 * looper. A test opens a link by starting the
 * activity with such a URI as its intent data.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class Branch {

    private static Branch instance;
    /** The query parameters of the last link that a session was opened with, or null. */
    private Map<String, String> lastLink;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        // The context is ignored; Branch initialises its SDK with it.
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    public void getLastAttributedTouchData(ServerRequestGetLATD.BranchLastAttributedTouchDataListener listener, int attributionWindow) {
        // attributionWindow is ignored here; Branch limits the touch to that many days.
        JSONObject touchData = new JSONObject();
        if (lastLink != null) {
            try {
                touchData.put("last_attributed_touch_data", new JSONObject().put("data", new JSONObject(lastLink)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        onMainLooper(() -> listener.onDataFetched(touchData, null));
    }

    static void onMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }

    /** Opens (init) or reopens (reInit) a session for an activity and reports its link data. */
    public static class InitSessionBuilder {

        private final Activity activity;
        private BranchReferralInitListener referralListener;
        private BranchUniversalReferralInitListener universalListener;
        private Uri data;

        InitSessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener listener) {
            referralListener = listener;
            return this;
        }

        public InitSessionBuilder withCallback(BranchUniversalReferralInitListener listener) {
            universalListener = listener;
            return this;
        }

        public InitSessionBuilder withData(Uri uri) {
            data = uri;
            return this;
        }

        public void init() {
            report(data != null ? data : activity.getIntent().getData());
        }

        public void reInit() {
            report(activity.getIntent().getData());
        }

        private void report(Uri link) {
            Map<String, String> params = new LinkedHashMap<>();
            if (link != null && link.isHierarchical()) {
                for (String name : link.getQueryParameterNames()) {
                    params.put(name, link.getQueryParameter(name));
                }
            }
            if (!params.isEmpty()) {
                getInstance().lastLink = params;
            }
            onMainLooper(() -> {
                if (universalListener != null) {
                    if (params.isEmpty()) {
                        universalListener.onInitFinished(null, null, null);
                    } else {
                        universalListener.onInitFinished(contentOf(link, params), propertiesOf(params), null);
                    }
                }
                if (referralListener != null) {
                    // Without a link this is empty JSON; Branch adds fields such as
                    // +clicked_branch_link.
                    referralListener.onInitFinished(new JSONObject(params), null);
                }
            });
        }

        private static BranchUniversalObject contentOf(Uri link, Map<String, String> params) {
            String path = link.getPath();
            BranchUniversalObject content = new BranchUniversalObject()
                    .setCanonicalIdentifier(path == null || path.length() <= 1 ? null : path.substring(1))
                    .setTitle(params.get("$og_title"));
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!param.getKey().startsWith("~")) {
                    content.getContentMetadata().addCustomMetadata(param.getKey(), param.getValue());
                }
            }
            return content;
        }

        private static LinkProperties propertiesOf(Map<String, String> params) {
            LinkProperties properties = new LinkProperties()
                    .setChannel(params.get("~channel"))
                    .setFeature(params.get("~feature"))
                    .setCampaign(params.get("~campaign"))
                    .setStage(params.get("~stage"));
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!param.getKey().startsWith("~")) {
                    properties.addControlParameter(param.getKey(), param.getValue());
                }
            }
            return properties;
        }
    }
}
