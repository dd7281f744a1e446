/*
 * About screen with three buttons, feedback, rate and share, each of which builds an intent and
 * hands it to the system. The rate and share targets use the link from
 * Tools.getMarketLinkWithPackage. A string resource can hide an extra section of the layout.
 */
package src.schimi.basicslidingmenuapp.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import src.schimi.basicslidingmenuapp.R;

public class AboutFragment extends BasicFragment {

    /**
     * Hides BasicFragment's logTag field; code that reaches this object through a BasicFragment
     * reference still reads "BasicFragment".
     */
    protected String logTag = "AboutFragment";

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public final void initViews(View view) {

        // beim senden wird nur das Intent gestartet, die Auswahl der App trifft der Benutzer
        view.findViewById(R.id.feedback_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipients, here the single address from the
                // feedback_email resource.
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{Tools.getStringResource(getActivity(), R.string.feedback_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Write me your feedback...");
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        // oeffnet den Link zur App
        view.findViewById(R.id.rate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the store link with ACTION_VIEW, so whichever app handles that URI shows
                // the page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Tools.getMarketLinkWithPackage(getActivity()))));

            }
        });

        view.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
                // The link is appended directly after share_text with no separator, so any space
                // must already end the resource text, as in "Try this: " followed by the link.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.share_text) + Tools.getMarketLinkWithPackage(getActivity()));

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_chooser_title)));

            }
        });

        // Only the exact string "false" hides the section; "False" or any other value leaves it
        // visible.
        if (Tools.getStringResource(getActivity(), R.string.show_about_extra).equals("false")) {
            view.findViewById(R.id.about_extra_layout).setVisibility(View.GONE);
        }
    }
}
