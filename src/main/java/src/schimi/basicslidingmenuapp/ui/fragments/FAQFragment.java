/*
 * FAQ screen: renders the faq_html string as HTML with tappable links, using the same options menu
 * as BasicFragment.
 */
package src.schimi.basicslidingmenuapp.ui.fragments;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import src.schimi.basicslidingmenuapp.R;

public class FAQFragment extends BasicFragment {

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_faq;
    }

    @Override
    public final void initViews(View view) {
        // zeigt den FAQ-Text als HTML an
        TextView changeLog = (TextView) view.findViewById(R.id.faq_text);
        changeLog.setText(Html.fromHtml(Tools.getStringResource(getActivity(), R.string.faq_html)));
        // Makes the HTML links respond to taps; without it they would only be displayed.
        changeLog.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Inflates the same menu as BasicFragment's version does, so the resulting menu is unchanged.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.layout.options_menu, menu);
    }

}
