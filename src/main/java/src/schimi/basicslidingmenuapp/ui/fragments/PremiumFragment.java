package src.schimi.basicslidingmenuapp.ui.fragments;

import android.view.View;
import android.widget.Button;

import src.schimi.basicslidingmenuapp.BasicSlidingMenuApp;
import src.schimi.basicslidingmenuapp.R;

/**
 * erklaert was Premium ist und bietet den Kauf an.
 */
public class PremiumFragment extends BasicFragment {

    protected String logTag = "PremiumFragment";

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_premium;
    }

    @Override
    public final void initViews(View view) {

        Button purchaseButton = (Button) view.findViewById(R.id.purchase_button);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            // getActivity is null once the fragment is detached. The host must be
            // BasicSlidingMenuApp, or the cast throws.
            @Override
            public void onClick(View view) {
                // hier lege ich fest, was passiert bei "Klick auf Kaufen"
                if (getActivity() != null)
                    ((BasicSlidingMenuApp) getActivity()).launchPurchaseFlow();
            }
        });

        Tools.isPremium(getActivity());

    }

}
