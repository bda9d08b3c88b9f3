/*
 * Tag item that starts a friend lookup with the first param of its tag, and whose title wraps the
 * base title in a lookup format string.
 */
package com.nd.commplatform.message.tag;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.friend.FriendActions;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class FriendLookupItem extends TagItem {

    /**
     * Kept across execute calls; a value read earlier stays if a later read finds no params.
     */
    private String paramValue;

    public FriendLookupItem(ItemHost host, NdTag tag) {
        super(host, tag);
    }

    /**
     * Takes the first entry of the tag's params. A null or empty list leaves paramValue
     * at its previous value.
     */
    private void loadParam() {
        List<String> params = tag.getParams();
        if (params != null && params.size() >= 1) {
            paramValue = params.get(0);
        }
    }

    @Override
    public String getTitle() {
        // The base title is the format argument of FRIEND_LOOKUP_TITLE, resolved through the
        // host's context.
        String title = super.getTitle();
        return host.getContext().getString(
                AppResourceIds.StringIds.FRIEND_LOOKUP_TITLE, title);
    }

    @Override
    public void execute(NdFrameInnerContent content) {
        // Params are reread on every execute; while none has ever been read, execute does nothing.
        loadParam();
        if (paramValue != null) {
            FriendActions.lookup(paramValue);
        }
    }
}
