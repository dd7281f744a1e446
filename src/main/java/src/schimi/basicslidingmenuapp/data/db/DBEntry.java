/*
 * Describes a row that can check for itself whether it is already stored: an id for logging, plus
 * a count query and its arguments.
 */
package src.schimi.basicslidingmenuapp.data.db;

public interface DBEntry {
    public long getId();
    public String getQuery();
    public String[] getQueryArgs();
}
