/*
 * Activity that takes all its behaviour from TempGuardActivity; onCreate only defers to the
 * superclass.
 */
package src.schimi.temperatureguardfree;

import android.os.Bundle;

import src.schimi.temperatureguard.TempGuardActivity;

public class TemperatureGuardFree extends TempGuardActivity {

	private static boolean freeVersion=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
