package src.schimi.temperatureguard.data;

import android.content.Context;

import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguardfree.R;

/**
 * The range of the diagram - last day, last week, ...
 */
public enum DiagramRange {
    TODAY {
        @Override
        public String getQuery() {
            return TempDataStorage.queryToday();
        }

        @Override
        public String getTitle(Context context) {
            return Tools.getStringResource(context, R.string.tempguard_history24h);
        }
    },
    LAST2DAYS {
        @Override
        public String getQuery() {
            return TempDataStorage.queryLast2Days();
        }

        @Override
        public String getTitle(Context context) {
            return Tools.getStringResource(context, R.string.tempguard_history48h);
        }
    },
    THIS_WEEK {
        @Override
        public String getQuery() {
            return TempDataStorage.queryThisWeek();
        }

        @Override
        public String getTitle(Context context) {
            return Tools.getStringResource(context, R.string.tempguard_historyThisWeek);
        }
    },
    LAST_MONTH {
        @Override
        public String getQuery() {
            return TempDataStorage.queryLastMonth();
        }

        @Override
        public String getTitle(Context context) {
            return Tools.getStringResource(context, R.string.tempguard_historyThisMonth);
        }
    },
    ALL {
        @Override
        public String getQuery() {
            return "select * from temptable order by _id";
        }

        @Override
        public String getTitle(Context context) {
            return Tools.getStringResource(context, R.string.tempguard_historyAll);
        }
    };

    /**
     * Each constant returns a SQL string over temptable ordered by _id. The start bound comes from
     * DateTools on every call, so the window moves with the clock rather than being fixed when the
     * enum loads; ALL has no start bound.
     */
    public abstract String getQuery();

    /**
     * Titles come from string resources, so a Context is needed to localise them.
     */
    public abstract String getTitle(Context context);
}
