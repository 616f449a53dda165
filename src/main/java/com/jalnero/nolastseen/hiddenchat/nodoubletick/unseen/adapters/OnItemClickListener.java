/*
 * Callback through which the image and video lists report a tapped status item.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.status.StatusModel;

public interface OnItemClickListener {

    void onItemClick(StatusModel mediaInfo);

}
