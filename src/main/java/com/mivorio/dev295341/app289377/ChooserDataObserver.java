/*
 * Passes data set events from the observed source to chooserView.adapter. onChanged makes the
 * chooser list redraw and onInvalidated marks it invalid, each after the superclass call.
 */
package com.mivorio.dev295341.app289377;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver
{
    final ActivityChooserView chooserView;

    ChooserDataObserver(final ActivityChooserView activityChooserView)
    {
        super();
        this.chooserView = activityChooserView;
    }

    @Override
    public void onChanged()
    {
        super.onChanged();
        this.chooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated()
    {
        super.onInvalidated();
        this.chooserView.adapter.notifyDataSetInvalidated();
    }
}
