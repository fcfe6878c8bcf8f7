/*
 * Click handler that passes the fixed url it was built with to About29893.openLink whenever its
 * view is clicked.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

final class AboutLinkListener implements View.OnClickListener {
    final String url;
    final About29893 about;

    AboutLinkListener(About29893 about, String url) {
        this.about = about;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        this.about.openLink(this.url);
    }
}
