/*
 * Pairs a label text with a value text for one stats row.
 */
package src.schimi.temperatureguard.ui.fragments.startfragment;

public class StatsItem {
	
	String label;
	String value;
	
	public StatsItem(String label,String value){
		this.label =label;
		this.value = value;
	}

}
