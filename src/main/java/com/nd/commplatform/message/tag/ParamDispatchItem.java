/*
 * Tag item that, on execute, opens the privacy page for the first param of its tag, doing nothing
 * while no param has been read.
 */
package com.nd.commplatform.message.tag;

import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.privacy.page.PrivacyPage;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class ParamDispatchItem extends TagItem {

    private String paramValue;

    public ParamDispatchItem(ItemHost host, NdTag tag) {
        super(host, tag);
    }

    /**
     * The first param is read only when the list is non-null and non-empty; otherwise any earlier
     * value is kept.
     */
    private void loadParam() {
        List<String> params = tag.getParams();
        if (params != null && params.size() >= 1) {
            paramValue = params.get(0);
        }
    }

    @Override
    public void execute(NdFrameInnerContent content) {
        loadParam();
        if (paramValue != null) {
            PrivacyPage.show(paramValue);
        }
    }
}
