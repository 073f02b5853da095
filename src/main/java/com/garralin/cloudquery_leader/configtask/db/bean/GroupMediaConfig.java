/*
 * Holds the media limits for a group, totalMin and totalMax, and its list of AutoMediaConfig
 * slots. The sample shows config as a JSON array of slot objects, each carrying the fields that
 * AutoMediaConfig declares.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class GroupMediaConfig {

    /**
     * totalMin : 1
     * totalMax : 3
     * config : [{"type":"1","amount":"0","amountOnce":"*","typetype":1,"color":"1"},{"type":"2","amount":"0","amountOnce":"*","typetype":1,"color":"2"},{"type":"3","amount":"0","amountOnce":"*","typetype":1,"color":"3"},{"type":"4","amount":"0","amountOnce":"*","typetype":1,"color":"4"},{"type":"5","amount":"0","amountOnce":"*","typetype":1,"color":"5"},{"type":"6","amount":"0","amountOnce":"*","typetype":1,"color":"6"},{"type":"7","amount":"0","amountOnce":"*","typetype":1,"color":"7"},{"type":"8","amount":"0","amountOnce":"*","typetype":1,"color":"8"},{"type":"9","amount":"0","amountOnce":"*","typetype":1,"color":"9"},{"type":"10","amount":"0","amountOnce":"*","typetype":1,"color":"10"},{"type":"11","amount":"0","amountOnce":"*","typetype":1,"color":"11"},{"type":"12","amount":"0","amountOnce":"*","typetype":1,"color":"12"}]
     */

    private int totalMin;
    private int totalMax;
    /**
     * Starts null, so getConfig returns null until setConfig is called. No method here relates
     * totalMin or totalMax to the size of this list; any such check is left to callers.
     */
    private List<AutoMediaConfig> config;

    public List<AutoMediaConfig> getConfig() {
        return config;
    }

    public int getTotalMax() {
        return totalMax;
    }

    public int getTotalMin() {
        return totalMin;
    }

    public void setConfig(List<AutoMediaConfig> config) {
        this.config = config;
    }

    public void setTotalMax(int totalMax) {
        this.totalMax = totalMax;
    }

    public void setTotalMin(int totalMin) {
        this.totalMin = totalMin;
    }
}
