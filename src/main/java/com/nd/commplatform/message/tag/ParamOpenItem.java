/*
 * Tag item that opens a web page for the first param of its tag, and whose title is a format
 * string around the base title.
 */
package com.nd.commplatform.message.tag;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.web.page.AppWebPageLauncher;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class ParamOpenItem extends TagItem {

    private String paramValue;

    public ParamOpenItem(ItemHost host, NdTag tag) {
        super(host, tag);
        // Params are read once, at construction, so execute never sees later changes to
        // the tag.
        loadParam();
    }

    /**
     * Leaves paramValue null when the tag has no params, and execute then does nothing.
     */
    private void loadParam() {
        List<String> params = tag.getParams();
        if (params != null && params.size() >= 1) {
            paramValue = params.get(0);
        }
    }

    @Override
    public String getTitle() {
        String title = super.getTitle();
        // The base title becomes the format argument of PARAM_OPEN_TITLE, resolved through the
        // host's context.
        return host.getContext().getString(
                AppResourceIds.StringIds.PARAM_OPEN_TITLE, title);
    }

    @Override
    public void execute(NdFrameInnerContent content) {
        if (paramValue != null) {
            AppWebPageLauncher.openWithAppKeyText(paramValue);
        }
    }
}
