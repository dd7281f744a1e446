/*
 * Binds WearFragment's views by id from the inflated source and forwards the toggle button's
 * checked changes to toggleWear(isChecked). reset nulls the same four fields so the fragment holds
 * no views after teardown.
 */
package src.schimi.temperatureguard.ui.fragments;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.twotoasters.jazzylistview.JazzyGridView;

import src.schimi.temperatureguardfree.R;

public class WearFragment$$ViewInjector implements ButterKnife.Injector<WearFragment>
{
  public void inject(ButterKnife.Finder finder, final WearFragment target, Object source)
  {
    target.batteryLabel = ((TextView)finder.findRequiredView(source, R.id.wearBatterystatsLabel, "field 'batteryLabel'"));
    target.tempTextLabel = ((TextView)finder.findRequiredView(source, R.id.wearTempTextLabel, "field 'wearTempTextLabel'"));
    target.statsList = ((JazzyGridView)finder.findRequiredView(source, R.id.wearStatsList, "field 'wearStats'"));
    // findRequiredView fails when the id is missing, and its last argument is the description used
    // in that error. This one view is both stored and given the listener.
    View view = finder.findRequiredView(source, R.id.wearToggleButton, "field 'wearToggleButton' and method 'onToggle'");
    target.wearToggle = ((ToggleButton)view);
    ((CompoundButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        target.toggleWear(isChecked);
      }
    });
  }

  public void reset(WearFragment target)
  {
    target.batteryLabel = null;
    target.tempTextLabel = null;
    target.statsList = null;
    target.wearToggle = null;
  }
}
