/*
 * Changelog screen: renders the changelog_html string as HTML in a text view and makes its links
 * tappable. logTag hides the field of the same name in BasicFragment.
 */
package src.schimi.basicslidingmenuapp.ui.fragments;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import src.schimi.basicslidingmenuapp.R;

public class ChangelogFragment extends BasicFragment {

    protected String logTag = "ChangelogFragment";

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_changelog;
    }

    @Override
    public final void initViews(View view) {
        TextView changeLog = (TextView) view.findViewById(R.id.changelog_text);
        changeLog.setText(Html.fromHtml(Tools.getStringResource(getActivity(), R.string.changelog_html)));
        // Without LinkMovementMethod, the links that Html.fromHtml creates are displayed but do
        // not respond to taps.
        changeLog.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
