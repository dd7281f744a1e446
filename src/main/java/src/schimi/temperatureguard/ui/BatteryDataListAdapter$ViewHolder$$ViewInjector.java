/*
 * ButterKnife injector for BatteryDataListAdapter.ViewHolder: inject binds nameLabel to the
 * R.id.label view found in source, and findRequiredView fails if that view is absent, while reset
 * clears the field to null.
 */
package src.schimi.temperatureguard.ui;

import android.widget.TextView;

import butterknife.ButterKnife;

import src.schimi.temperatureguard.ui.BatteryDataListAdapter.ViewHolder;
import src.schimi.temperatureguardfree.R;

public class BatteryDataListAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector<ViewHolder> {
    public void inject(ButterKnife.Finder finder, ViewHolder target, Object source) {
                target.nameLabel = (TextView) finder.findRequiredView(source, R.id.label, "field 'name'");
            }

    public void reset(ViewHolder target) {
                target.nameLabel = null;
            }
            }
