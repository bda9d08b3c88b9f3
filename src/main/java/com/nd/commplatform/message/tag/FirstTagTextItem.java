/*
 * Tag item that requests the message tags for its inherited paramValue and, after a successful
 * reply, sets the host's text to the FIRST_TAG_TEXT string filled with the display text of the
 * first host tag whose command id is 1. It then shows again the page that was current at the
 * start. The inherited loading flag blocks overlapping requests. The content's load indicator is
 * on from just before the request until the callback runs.
 */
package com.nd.commplatform.message.tag;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.entry.NdMsgTagResp;
import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class FirstTagTextItem extends TagTextItem {

    public FirstTagTextItem(ItemHost host, NdTag tag) {
        super(host, tag);
    }

    @Override
    public void execute(final NdFrameInnerContent content) {
        // paramValue is checked only after requestTags(), and a null value ends execute with no
        // request and no loading state.
        requestTags();
        if (paramValue == null) {
            return;
        }
        if (isLoading()) {
            return;
        }
        setLoading(true);

        // The page is read before the request so the reply brings the user back to it, even after
        // navigating elsewhere meanwhile.
        final int page = FrameManager.getCurrentPage();
        PlatformFacade facade = PlatformFacade.getInstance();
        final NdCallbackListener<NdMsgTagResp> listener = new NdCallbackListener<NdMsgTagResp>() {
            @Override
            public void callback(int code, NdMsgTagResp response) {
                // The loading flag and the indicator are reset first, so a network error or a
                // server error still leaves the item able to run again.
                setLoading(false);
                content.notifyLoadStatus(false);

                Context context = content.getContext();
                if (code != 0) {
                    NdErrorHandler.showError(context, code);
                    return;
                }

                String errorCode = response.getErrorCode();
                String errorText = response.getErrorText();
                if (errorText != null) {
                    NdErrorHandler.showMessage(context, errorText);
                }
                // The reply counts as a success only when errorCode is present and parses to 0;
                // errorText, if any, is shown regardless.
                if (errorCode == null || Integer.parseInt(errorCode) != 0) {
                    return;
                }

                // An empty default is used when no tag has command id 1; with ids [2, 1] the text
                // of the tag at index 1 is used.
                String tagText = "";
                List<NdTag> tags = host.getTags();
                for (int i = 0, size = tags.size(); i < size; i++) {
                    NdTag tag = tags.get(i);
                    if (tag.getCmdId() == 1) {
                        tagText = tag.getDisplayText();
                        break;
                    }
                }

                String text = context.getString(
                        AppResourceIds.StringIds.FIRST_TAG_TEXT, tagText);
                host.setText(text);
                FrameManager.showPageAt(page, null);
            }
        };
        content.notifyLoadStatus(true);
        content.add(listener);
        facade.loadMsgTags(paramValue, content.getContext(), listener);
    }
}
