/*
 * Stand-in for androidx RecyclerView (the served one has no l() for StringHelper to call):
 * a ViewGroup whose l() is the label of the view and its context.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public String l() {
        return " " + super.toString() + ", context:" + getContext();
    }
}
