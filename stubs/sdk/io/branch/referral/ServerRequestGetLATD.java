/** Stand-in for the Branch last-attributed-touch request: only its answer listener is used. */
package io.branch.referral;

import org.json.JSONObject;

public class ServerRequestGetLATD {

    private ServerRequestGetLATD() {
    }

    public interface BranchLastAttributedTouchDataListener {
        void onDataFetched(JSONObject jsonObject, BranchError error);
    }
}
